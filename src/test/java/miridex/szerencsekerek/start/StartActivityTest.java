/*
 * Builds the start screen under Robolectric and checks that each of its six buttons has a label
 * and opens the right thing. Single player and multiplayer show a list dialog. Results, rules and
 * settings each show a dialog, recognised by a view it contains. The online button starts
 * WaitingRoomsActivity instead of showing a dialog.
 */
package miridex.szerencsekerek.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import miridex.szerencsekerek.R;
import miridex.szerencsekerek.start.dialogs.SettingsDialog;
import miridex.szerencsekerek.waiting_rooms.WaitingRoomsActivity;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    /**
     * The click only posts the dialog, so the main looper is idled first; otherwise
     * getLatestDialog could still return the dialog from the previous tap.
     */
    static Dialog tap(StartActivity activity, int buttonId) {
        activity.findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void eachButtonOpensItsScreen() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        int[] buttons = {R.id.singleGameButton, R.id.multiplayerGameButton, R.id.onlineGameButton,
                R.id.rulesButton, R.id.settingsButton, R.id.resultsButton};
        for (int id : buttons) {
            assertTrue(((TextView) activity.findViewById(id)).getText().length() > 0);
        }

        // Single player and multiplayer open the puzzle choice: "all" plus one row per pack.
        int packs = activity.getAllPuzzleTypes().length;
        AlertDialog choice = (AlertDialog) tap(activity, R.id.singleGameButton);
        // The list size is tied to the pack count, e.g. 4 packs give 5 rows, so adding a pack
        // needs no change here.
        assertEquals(packs + 1, choice.getListView().getCount());
        choice = (AlertDialog) tap(activity, R.id.multiplayerGameButton);
        assertEquals(packs + 1, choice.getListView().getCount());

        assertNotNull(tap(activity, R.id.resultsButton).findViewById(R.id.resultRows));
        assertNotNull(tap(activity, R.id.rulesButton).findViewById(R.id.rulesText));
        // Walks exactly two parents up from the sound switch, so this holds only while the switch
        // stays a grandchild of the SettingsDialog view.
        assertTrue(tap(activity, R.id.settingsButton).findViewById(R.id.soundSwitch).getParent()
                .getParent() instanceof SettingsDialog);

        // Checked through the intent the shadow recorded, not through a dialog, since this button
        // leaves the screen.
        activity.findViewById(R.id.onlineGameButton).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WaitingRoomsActivity.class.getName(), started.getComponent().getClassName());
    }
}
