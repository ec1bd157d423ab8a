package miridex.szerencsekerek.online;

import android.os.Handler;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;

//The point of this handler is that if there is a larger gap between the user-caused requests, the user's token might expire.
//In order to solve this, this handler will try to keep the logged-in user's token updated

public class TokenHandler {

    /**
     * Re-check period of 500 s, shorter than the ten-minute threshold, so a token close to expiry
     * is always seen at least once before it lapses.
     */
    static final int DELAY = 500_000;
    static final int TEN_MINUTES = 600_000;
    FirebaseAuth auth;
    boolean active;
    Handler handler = new Handler();
    Runnable checkRunnable;

    public TokenHandler(FirebaseAuth auth) {
        this.auth = auth;
        checkRunnable = new Runnable() {
            @Override
            public void run() {

                FirebaseUser user = auth.getCurrentUser();
                if (user == null) {
                    active = false;
                    return;
                }

                user.getIdToken(false).addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
                    @Override
                    public void onSuccess(GetTokenResult getTokenResult) {
                        long timestamp = getTokenResult.getExpirationTimestamp();
                        long timeNow = System.currentTimeMillis();
                        long interval = timestamp - timeNow;
                        boolean seconds = false;
                        //A negative interval means the expiration timestamp is given in seconds
                        if (interval < 0) {
                            seconds = true;
                            interval = timestamp - timeNow / 1_000;
                        }
                        // Refresh when under ten minutes remain; in seconds mode the threshold is
                        // scaled to 600.
                        if (interval < (seconds ? TEN_MINUTES / 1_000 : TEN_MINUTES)) {
                            FirebaseUser user = auth.getCurrentUser();
                            if (user == null) return;
                            // Passing true forces a new token from the server even if the cached
                            // one is still valid.
                            user.getIdToken(true);
                        }
                    }
                });

                // Rescheduling is skipped by the early return when no user is signed in, so a null
                // user ends the loop until setActive posts again.
                handler.postDelayed(this, DELAY);
            }
        };
    }

    public void setActive() {
        // Guards against posting the runnable twice, which would run two overlapping refresh
        // loops.
        if (active || auth == null) return;
        active = true;
        handler.post(checkRunnable);
    }

    public boolean isActive() {
        return active;
    }

    public void setInactive() {
        active = false;
        // Null token clears every pending post on this handler, ending the loop.
        handler.removeCallbacksAndMessages(null);
    }

}
