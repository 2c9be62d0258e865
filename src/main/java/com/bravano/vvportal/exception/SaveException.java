/*
 * Checked exception that carries only a caller-supplied message and never a cause.
 */
package com.bravano.vvportal.exception;

public class SaveException extends Exception{
    public SaveException(String message) {
        super(message);
    }
}
