package com.bravano.vvportal.model;

/**
 * The signed-in session the requests carry: its member id and token.
 */
public class Session {
    public String mid;
    public String token;

    public Session(String mid, String token) {
        this.mid = mid;
        this.token = token;
    }
}
