/*
 * STAND-IN, not the real Firebase library: in-memory, for running the app under Robolectric.
 * Thrown for an invalid key or path and for a value this stand-in cannot store or read.
 */
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public DatabaseException(String message) {
        super(message);
    }

    public DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
