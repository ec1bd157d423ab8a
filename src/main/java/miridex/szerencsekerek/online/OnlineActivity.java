/*
 * Base activity that makes sure a Firebase user exists before an online screen starts its work.
 * onCreate either reuses the current user or starts an anonymous sign-in; on success, both paths
 * set the user and database fields and then call onConnectionSuccessful. A failed sign-in shows a
 * toast and finishes the activity. The TokenHandler is switched on in onResume and off in onPause,
 * and the progress methods toggle a progressBar view when the layout contains one.
 */
package miridex.szerencsekerek.online;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;

import miridex.szerencsekerek.R;
import miridex.szerencsekerek.logic.CustomActivity;

/**
 * Base of the online screens: signs in anonymously (or keeps the signed-in user), then calls
 * onConnectionSuccessful(); keeps the user's token fresh while resumed.
 */
public abstract class OnlineActivity extends CustomActivity {

    protected FirebaseAuth mFirebaseAuth;
    protected FirebaseUser mFirebaseUser;
    protected FirebaseDatabase mFirebaseDatabase;
    private TokenHandler tokenHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFirebaseAuth = FirebaseAuth.getInstance();
        // Created in onCreate, before the first onResume calls setActive on it.
        tokenHandler = new TokenHandler(mFirebaseAuth);

        FirebaseUser currentUser = mFirebaseAuth.getCurrentUser();
        if (currentUser != null) {
            // Both fields are set before the post, so getFirebaseUser and getFirebaseDatabase are
            // non-null by the time onConnectionSuccessful runs.
            mFirebaseUser = currentUser;
            mFirebaseDatabase = FirebaseDatabase.getInstance();
            // Posted, so the subclass finishes onCreate (its layout) before the callback runs.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Skipped when the activity has started finishing before the posted runnable
                    // runs.
                    if (!isFinishing()) onConnectionSuccessful();
                }
            });
        } else {
            mFirebaseAuth.signInAnonymously().addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(@NonNull Task<AuthResult> task) {
                    // The result's own user, not getCurrentUser(): another client may sign in meanwhile.
                    FirebaseUser user = task.isSuccessful() && task.getResult() != null
                            ? task.getResult().getUser() : null;
                    // A null user covers both a failed task and a successful task with no result.
                    if (user != null) {
                        onSignedIn(user);
                    } else if (!isFinishing()) {
                        Toast.makeText(OnlineActivity.this, R.string.couldNotConnectToServer, Toast.LENGTH_LONG).show();
                        finish();
                    }
                }
            });
        }
    }

    private void onSignedIn(FirebaseUser user) {
        // Sign-in can complete after the screen has been left; a finishing activity ignores the
        // result.
        if (isFinishing()) return;
        mFirebaseUser = user;
        mFirebaseDatabase = FirebaseDatabase.getInstance();
        onConnectionSuccessful();
    }

    /** Called once the user is signed in; subclasses call super. */
    protected void onConnectionSuccessful() {
    }

    public FirebaseDatabase getFirebaseDatabase() {
        return mFirebaseDatabase;
    }

    public FirebaseUser getFirebaseUser() {
        return mFirebaseUser;
    }

    public void showProgressDialog() {
        // The view is looked up on every call, so the method works with whatever layout the
        // subclass set; with no progressBar in the layout, both methods do nothing.
        View progressBar = findViewById(R.id.progressBar);
        if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgressDialog() {
        View progressBar = findViewById(R.id.progressBar);
        if (progressBar != null) progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with setInactive in onPause, so the token is refreshed only while the screen is
        // resumed.
        tokenHandler.setActive();
    }

    @Override
    public void onPause() {
        super.onPause();
        tokenHandler.setInactive();
    }
}
