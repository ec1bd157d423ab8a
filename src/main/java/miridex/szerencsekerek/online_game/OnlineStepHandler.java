package miridex.szerencsekerek.online_game;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;

import java.util.HashMap;

/**
 * Sends the user's steps to the room's "steps" node and hands the other players' steps, in the
 * order they were pushed, to the activity.
 */
public class OnlineStepHandler {

    public enum StepType {
        SPIN_START,
        SPIN_READY,
        CHOOSE_CONSONANT,
        BUY_VOWEL_WINDOW_OPEN,
        BUY_VOWEL,
        GUESS_WINDOW_OPEN,
        GUESS,
        WINDOW_CLOSED,
        GIVE_UP,
        USED_TOKEN,
        ROUND_ENDED
    }

    static final String TYPE = "type";
    static final String VALUE = "value";
    static final String SENDER = "sender";

    OnlineGameActivity activity;
    DatabaseReference stepsRef;
    ChildEventListener stepListener;
    int userIndex;
    boolean active;

    public OnlineStepHandler(OnlineGameActivity activity, DatabaseReference stepsRef, int userIndex) {
        this.activity = activity;
        this.stepsRef = stepsRef;
        this.userIndex = userIndex;
        this.active = true;

        stepListener = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                onStepAdded(snapshot);
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot snapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        };
        // Push keys sort by time, so children arrive in the order the steps were sent.
        stepsRef.addChildEventListener(stepListener);
    }

    /**
     * value may be null (the key is then left out).
     */
    public void sendStep(StepType type, String value) {
        HashMap<String, Object> step = new HashMap<>();
        // Sent as the enum name; the receivers' valueOf must know it.
        step.put(TYPE, type.name());
        if (value != null) step.put(VALUE, value);
        step.put(SENDER, userIndex);
        stepsRef.push().setValue(step);
    }

    private void onStepAdded(DataSnapshot snapshot) {
        // The database gives whole numbers back as long, so the int sent is read as Long.
        Long sender = snapshot.child(SENDER).getValue(Long.class);
        String typeName = snapshot.child(TYPE).getValue(String.class);
        // The user's own steps were already played here.
        if (!active || sender == null || sender == userIndex || typeName == null) return;

        final StepType type;
        try {
            type = StepType.valueOf(typeName);
        } catch (IllegalArgumentException e) {
            return;
        }
        // null when the step was sent without a value.
        final String value = snapshot.child(VALUE).getValue(String.class);

        // Posted like the other game callbacks, so steps and player exits keep their order.
        activity.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Checked again, since destroy can come between the post and the run.
                if (active) activity.onStepArrived(type, value);
            }
        });
    }

    public void onActivityDestroy() {
        // Cleared first, so runnables already posted do nothing.
        active = false;
        stepsRef.removeEventListener(stepListener);
    }
}
