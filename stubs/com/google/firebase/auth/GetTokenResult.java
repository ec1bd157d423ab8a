/*
 * STAND-IN, not the real Firebase library: in-memory, for running the app under Robolectric.
 */
package com.google.firebase.auth;

import androidx.annotation.Nullable;

public class GetTokenResult {

    private final String token;
    private final long expirationSeconds;

    GetTokenResult(String token, long expirationSeconds) {
        this.token = token;
        this.expirationSeconds = expirationSeconds;
    }

    @Nullable
    public String getToken() {
        return token;
    }

    /** When the token expires, in seconds since the epoch. */
    public long getExpirationTimestamp() {
        return expirationSeconds;
    }
}
