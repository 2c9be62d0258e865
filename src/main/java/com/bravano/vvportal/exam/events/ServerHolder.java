/*
 * Carries one writable BookDetail reference, stored in the field named server.
 */
package com.bravano.vvportal.exam.events;

import com.bravano.vvportal.model.BookDetail;

public class ServerHolder {
    public BookDetail server;

    public ServerHolder(BookDetail server) {
        this.server = server;
    }
}
