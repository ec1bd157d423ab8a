/*
 * Test helpers that drive WaitingRoomsActivity in Robolectric through its dialogs. client signs
 * out, starts a new activity and enters a name, so every client becomes a different user. newRoom
 * clicks through the room-creation dialogs, and startedGames sorts the intents of the two started
 * games by user_index. meet strings these together: two clients, an open room from the first, a
 * join from the second, and the two game intents.
 */
package miridex.szerencsekerek;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static miridex.szerencsekerek.Ui.idle;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import miridex.szerencsekerek.waiting_rooms.WaitingRoomsActivity;

/**
 * Two clients in one process: each signs in as its own anonymous user on the in-memory database.
 */
public class Online {

    /**
     * Clears the database and signs out so the next client starts fresh.
     */
    public static void reset() {
        Ui.pauseFrames();
        FirebaseDatabase.resetForTests();
        FirebaseAuth.getInstance().signOut();
    }

    public static AlertDialog dialog() {
        // The most recent dialog, which can be null or already dismissed.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Depth-first search: returns the first EditText under the view, or null if there is none.
     */
    static EditText edit(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = edit(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    public static void type(String text) {
        AlertDialog dialog = dialog();
        // Fills the dialog's first text field and confirms with the positive button, then waits
        // 500 ms for the result.
        edit(dialog.getWindow().getDecorView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(500);
    }

    public static void pick(int position) {
        // Clicks the item at the given position in the latest dialog's list.
        shadowOf(dialog().getListView()).performItemClick(position);
        idle(500);
    }

    /** A new client signed in as a new user; on the first start it is asked for its name. */
    public static WaitingRoomsActivity client(String name) {
        FirebaseAuth.getInstance().signOut();
        WaitingRoomsActivity client = Robolectric.buildActivity(WaitingRoomsActivity.class).setup().get();
        idle(1500);
        AlertDialog asked = dialog();
        // If no name dialog with a text field appeared on its own, clicking the left text view
        // opens it.
        if (asked == null || !asked.isShowing() || edit(asked.getWindow().getDecorView()) == null) {
            client.findViewById(R.id.waitingRoomTextViewLeft).performClick();
        }
        idle(500);
        type(name);
        return client;
    }

    /** Two players, the given round count position (0: 3 rounds), all packs; open or with a code. */
    public static void newRoom(WaitingRoomsActivity owner, String code) {
        Ui.click(owner, R.id.newGameRoomButton);
        // The first two list dialogs are answered with their first item.
        pick(0);
        pick(0);
        dialog().getListView().performItemClick(null, 0, 0);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(500);
        // With no code the room is created open (positive button). With a code, the neutral button
        // asks for it and type enters it.
        if (code == null) {
            dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            idle(500);
            type(code);
        }
        idle(1500);
    }

    /** The two intents of a room that filled: index 0 is the owner's. */
    public static Intent[] startedGames(WaitingRoomsActivity any) {
        Intent first = shadowOf(any).getNextStartedActivity();
        Intent second = shadowOf(any).getNextStartedActivity();
        // Fails unless two activities were started.
        assertTrue(first != null && second != null);
        // The intent whose user_index is 0 goes first; a missing extra reads as -1 and counts as
        // not the owner's.
        return first.getIntExtra("user_index", -1) == 0 ? new Intent[]{first, second} : new Intent[]{second, first};
    }

    public static Intent[] meet() {
        WaitingRoomsActivity anna = client("Anna");
        WaitingRoomsActivity bela = client("Bela");
        newRoom(anna, null);
        ViewGroup rooms = bela.findViewById(R.id.gameRoomsLayout);
        // Bela joins the first room in his list, which is Anna's open room, and that fills it.
        Ui.click(rooms.getChildAt(0).findViewById(R.id.roomActionButton));
        idle(1500);
        return startedGames(anna);
    }
}
