/*
 * Tests the start screen's dialogs end to end: the results list, the rules text, the settings
 * switches and the language choice. Each test builds a fresh StartActivity through start() and
 * opens a dialog through Ui.click. The effects are read back from the activity's fields, from a
 * newly built SingleGameActivity or from a new StartActivity. So the settings tests pass only if
 * each choice is stored, not just shown.
 */
package miridex.szerencsekerek.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static miridex.szerencsekerek.Ui.click;
import static miridex.szerencsekerek.Ui.idle;
import static miridex.szerencsekerek.Ui.text;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.yariksoffice.lingver.Lingver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Locale;

import miridex.szerencsekerek.R;
import miridex.szerencsekerek.logic.data.PuzzleType;
import miridex.szerencsekerek.logic.game.Wheel;
import miridex.szerencsekerek.result.Results;
import miridex.szerencsekerek.single_player.SingleGameActivity;

@RunWith(RobolectricTestRunner.class)
public class StartDialogsTest {

    static StartActivity start() {
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    @Test
    public void resultsShowTheRecordsBestFirst() throws Exception {
        StartActivity activity = start();
        ViewGroup rows = click(activity, R.id.resultsButton).findViewById(R.id.resultRows);
        // With no stored record the list still has one row, the noRecordsYet text.
        assertEquals(activity.getString(R.string.noRecordsYet), text(rows.getChildAt(0)));

        SharedPreferences saved = activity.getSharedPreferences("saved_games", 0);
        // Records are added lowest score first, so the expected order proves sorting: 2500 becomes
        // row 1 and 900 row 2, each as "rank. name amount$". The dialog is opened again so that it
        // reads the new records.
        Results.addRecord(saved, "Bela", 900);
        Results.addRecord(saved, "Anna", 2500);
        rows = click(activity, R.id.resultsButton).findViewById(R.id.resultRows);
        assertEquals("1. Anna 2500$", text(rows.getChildAt(0)));
        assertEquals("2. Bela 900$", text(rows.getChildAt(1)));
    }

    @Test
    public void rulesShowTheRulesText() {
        StartActivity activity = start();
        assertEquals(activity.getString(R.string.rules_text),
                text(click(activity, R.id.rulesButton).findViewById(R.id.rulesText)));
    }

    @Test
    public void settingsChangeSoundWheelAndRounds() {
        StartActivity activity = start();
        Dialog settings = click(activity, R.id.settingsButton);
        click(settings.findViewById(R.id.soundSwitch));
        // The first click turns sound on under key "sound" and creates soundManager; the second
        // click turns it off and sets soundManager back to null.
        assertTrue(activity.settings.getBoolean("sound", false));
        assertNotNull(activity.soundManager);
        click(settings.findViewById(R.id.soundSwitch));
        assertNull(activity.soundManager);

        // These two clicks have no direct assertion; their effect is checked only through the new
        // game built below.
        click(settings.findViewById(R.id.noBankruptCheckBox));
        click(settings.findViewById(R.id.roundCount1));
        click(settings.findViewById(R.id.showOnlineStateCheckBox));
        assertTrue(activity.settings.getBoolean("show_online", false));

        // A new game has five puzzles on the wheel without bankrupt.
        Intent intent = new Intent(activity, SingleGameActivity.class).putExtra("types", new String[]{"ANIMALS_EN"});
        SingleGameActivity game = Robolectric.buildActivity(SingleGameActivity.class, intent).setup().get();
        assertEquals(Wheel.WheelType.SINGLE_PLAYER_NO_BANKRUPT, game.getWheelType());
        assertTrue(text(game, R.id.roundCount).contains("5"));
    }

    @Test
    public void languageRecreatesTheScreenAndIsKept() {
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        Dialog settings = click(controller.get(), R.id.settingsButton);
        ((Spinner) settings.findViewById(R.id.languageSpinner)).setSelection(3);
        idle(1000);
        StartActivity german = controller.get();
        assertEquals("de", german.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // Index 5 of VOWELS must be a German letter, so the vowel table follows the locale too.
        assertEquals("Ä", german.VOWELS[5]);
        AlertDialog choice = (AlertDialog) click(german, R.id.singleGameButton);
        // Row 0 is the "all" entry, so row 1 is the first pack, whose German list name must lead
        // the row.
        assertTrue(choice.getListView().getAdapter().getItem(1).toString()
                .startsWith(PuzzleType.SPRICHWORT.getListNameWithoutCount()));

        // The next start, after the process default was lost, is German again.
        Locale.setDefault(Locale.US);
        Lingver.init(RuntimeEnvironment.getApplication());
        assertEquals(german.getString(R.string.start_single), text(start(), R.id.singleGameButton));
        assertFalse(Locale.getDefault().equals(Locale.US));
    }
}
