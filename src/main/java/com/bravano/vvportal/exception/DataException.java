package com.bravano.vvportal.exception;

/**
 * Checked exception with no message or cause; only the type tells callers what went wrong.
 */
public class DataException extends Exception {

    /**
     * Constructs a new {@code Exception} that includes the current stack trace.
     */
    public DataException() {
    }

}
