/*
 * STAND-IN, not the real Firebase library: in-memory, for running the app under Robolectric.
 * See DatabaseReference.runTransaction: doTransaction runs once, on the main looper, with the
 * current value; nothing else can write in between.
 */
package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class Transaction {

    private Transaction() {
    }

    public interface Handler {
        @NonNull
        Result doTransaction(@NonNull MutableData currentData);

        void onComplete(@Nullable DatabaseError error, boolean committed, @Nullable DataSnapshot currentData);
    }

    public static class Result {
        final boolean success;
        final MutableData data;

        private Result(boolean success, MutableData data) {
            this.success = success;
            this.data = data;
        }

        public boolean isSuccess() {
            return success;
        }
    }

    @NonNull
    public static Result success(@NonNull MutableData resultData) {
        return new Result(true, resultData);
    }

    @NonNull
    public static Result abort() {
        return new Result(false, null);
    }
}
