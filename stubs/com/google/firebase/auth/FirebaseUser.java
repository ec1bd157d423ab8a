/*
 * STAND-IN, not the real Firebase library: in-memory, for running the app under Robolectric.
 * An anonymous user. Its ID token lives an hour; getIdToken(false) gives the same token until
 * fewer than five minutes are left, getIdToken(true) always a new one.
 */
package com.google.firebase.auth;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class FirebaseUser {

    private static final long TOKEN_LIFE_MS = 60 * 60 * 1000L;
    private static final long REFRESH_BEFORE_MS = 5 * 60 * 1000L;

    private final String uid;
    private GetTokenResult token;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    @NonNull
    public String getUid() {
        return uid;
    }

    /** Answers on the main looper. */
    @NonNull
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        final GetTokenResult result;
        synchronized (this) {
            long now = System.currentTimeMillis();
            if (forceRefresh || token == null || token.getExpirationTimestamp() * 1000L - now < REFRESH_BEFORE_MS) {
                // A random 40-character string, not a JWT like the library's tokens.
                token = new GetTokenResult(FirebaseAuth.randomString(40), (now + TOKEN_LIFE_MS) / 1000L);
            }
            result = token;
        }
        final TaskCompletionSource<GetTokenResult> source = new TaskCompletionSource<>();
        FirebaseAuth.post(() -> source.setResult(result));
        return source.getTask();
    }
}
