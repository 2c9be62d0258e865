package com.bravano.vvportal.model;

/**
 * The signed-in session the requests carry: its member id and token, and how many seconds the
 * data fetched for it stays fresh.
 */
public class Session {
    public String mid;
    public String token;
    /**
     * Not a constructor argument: it stays 0 until set.
     */
    public int cacheSeconds;

    public Session(String mid, String token) {
        this.mid = mid;
        this.token = token;
    }
}
