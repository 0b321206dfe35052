/*
 * Checked exception with an optional message, thrown when no internet connection is available.
 */
package com.pelreria.kaybee.exception;

public class InternetConnectionException extends Exception {
    public InternetConnectionException() {
    }

    public InternetConnectionException(String detailMessage) {
        super(detailMessage);
    }
}
