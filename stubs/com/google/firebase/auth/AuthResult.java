/*
 * STAND-IN, not the real Firebase library: in-memory, for running the app under Robolectric.
 */
package com.google.firebase.auth;

import androidx.annotation.Nullable;

public interface AuthResult {
    @Nullable
    FirebaseUser getUser();
}
