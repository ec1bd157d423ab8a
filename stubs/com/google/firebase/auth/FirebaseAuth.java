/*
 * STAND-IN, not the real Firebase library: an in-memory sign-in service for running the app
 * under Robolectric. getInstance() is the one shared instance. signInAnonymously() makes a new
 * user with a fresh uid when nobody is signed in, and answers with the signed-in user otherwise.
 * So a test that wants a second device signs the first one out (its activity keeps its own
 * FirebaseUser) and lets the next activity sign in again: the next uid is a new one.
 */
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.security.SecureRandom;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static final String UID_CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom random = new SecureRandom();

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    @NonNull
    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    @Nullable
    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Answers on the main looper; the user is the current user from then on. */
    @NonNull
    public Task<AuthResult> signInAnonymously() {
        final TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        // This task always succeeds; the library's sign-in can fail, for example without network.
        post(() -> {
            final FirebaseUser user;
            synchronized (this) {
                if (currentUser == null) currentUser = new FirebaseUser(newUid());
                user = currentUser;
            }
            source.setResult(() -> user);
        });
        return source.getTask();
    }

    /** Forgets the current user; the next signInAnonymously() makes a new one. */
    public synchronized void signOut() {
        currentUser = null;
    }

    static String randomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) sb.append(UID_CHARS.charAt(random.nextInt(UID_CHARS.length())));
        return sb.toString();
    }

    private static String newUid() {
        return randomString(28);
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
