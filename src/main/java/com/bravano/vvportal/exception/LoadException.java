/*
 * Checked exception whose only state is the message passed to its constructor, with no cause
 * attached.
 */
package com.bravano.vvportal.exception;

public class LoadException extends Exception {
    public LoadException(String message) {
        super(message);
    }
}
