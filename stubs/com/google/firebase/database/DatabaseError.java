/*
 * STAND-IN, not the real Firebase library: in-memory, for running the app under Robolectric.
 * The only error this stand-in reports is an exception thrown by a transaction's doTransaction.
 */
package com.google.firebase.database;

import androidx.annotation.NonNull;

public class DatabaseError {

    public static final int USER_CODE_EXCEPTION = -11;

    private final int code;
    private final String message;
    private final String details;

    private DatabaseError(int code, String message, String details) {
        this.code = code;
        this.message = message;
        this.details = details;
    }

    /**
     * The library also has fromCode; here only thrown exceptions make an error.
     */
    @NonNull
    public static DatabaseError fromException(@NonNull Throwable e) {
        return new DatabaseError(USER_CODE_EXCEPTION, "User code called from the Firebase Database runloop threw an exception:\n"
                + e, String.valueOf(e.getMessage()));
    }

    public int getCode() {
        return code;
    }

    @NonNull
    public String getMessage() {
        return message;
    }

    @NonNull
    public String getDetails() {
        return details;
    }

    @NonNull
    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error: " + message);
    }

    @NonNull
    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
