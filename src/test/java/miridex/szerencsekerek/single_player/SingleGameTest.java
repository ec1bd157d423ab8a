package miridex.szerencsekerek.single_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static miridex.szerencsekerek.Ui.click;
import static miridex.szerencsekerek.Ui.idle;
import static miridex.szerencsekerek.Ui.text;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import miridex.szerencsekerek.R;
import miridex.szerencsekerek.Ui;
import miridex.szerencsekerek.logic.game.Puzzle;
import miridex.szerencsekerek.start.StartActivity;

@RunWith(RobolectricTestRunner.class)
public class SingleGameTest {

    @Before
    public void threeRoundsWithoutBankrupt() {
        Ui.pauseFrames();
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE)
                .edit().putInt("roc", 0).putBoolean("no_bankrupt", true).commit();
    }

    static SingleGameActivity startNewGame(StartActivity start) {
        AlertDialog choice = (AlertDialog) click(start, R.id.singleGameButton);
        choice.getListView().performItemClick(null, 0, 0);
        click(choice.getButton(AlertDialog.BUTTON_POSITIVE));
        return Ui.startNext(start, SingleGameActivity.class);
    }

    @Test
    public void spinChooseBuyGuessContinueAndRecord() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        SingleGameActivity game = startNewGame(start);
        click(game, R.id.startButton);
        Puzzle puzzle = game.game.getCurrentPuzzle();
        assertEquals(puzzle.getTypeName(), text(game, R.id.puzzleType));

        // A spin opens the consonant choice; a consonant of the puzzle pays value x hits.
        click(game, R.id.spinButton);
        Ui.tapWheel(game.findViewById(R.id.wheel));
        int value = game.game.getLastSpinValue();
        assertTrue(value > 0);
        int consonant = 0;
        while (puzzle.getIndicesOfCharacter(game.CONSONANTS[consonant]).isEmpty()) consonant++;
        int hits = puzzle.getIndicesOfCharacter(game.CONSONANTS[consonant]).size();
        ViewGroup letters = (ViewGroup) game.findViewById(R.id.letterCard);
        click(((ViewGroup) letters.getChildAt(0)).getChildAt(consonant + 1));
        idle(5000);
        assertEquals(value * hits, game.game.getCurrentPlayer().getRoundCash());

        // Leaving and pressing Single player again offers Continue, which restores the round.
        game.finish();
        AlertDialog continueDialog = (AlertDialog) click(start, R.id.singleGameButton);
        click(continueDialog.getButton(AlertDialog.BUTTON_POSITIVE));
        game = Ui.startNext(start, SingleGameActivity.class);
        idle(1000);
        assertEquals(puzzle.getText(), game.game.getCurrentPuzzle().getText());
        assertEquals(value * hits, game.game.getCurrentPlayer().getRoundCash());
        assertTrue(game.game.getChosenConsonants().contains(consonant));

        // A right guess banks the round money plus 100 for each hidden letter.
        int hidden = puzzle.getCharacterCount() - hits;
        click(game, R.id.guessButton);
        ViewGroup keyboard = (ViewGroup) ((ViewGroup) game.findViewById(R.id.letterCard)).getChildAt(0);
        for (int i = 0; i < puzzle.getCharacterCount(); i++) {
            if (game.CONSONANTS[consonant].equals(puzzle.getCharAt(i))) continue;
            for (int key = 2; key < keyboard.getChildCount(); key++) {
                if (text(keyboard.getChildAt(key)).equals(puzzle.getCharAt(i))) {
                    keyboard.getChildAt(key).performClick();
                    idle(300);
                    break;
                }
            }
        }
        idle(8000);
        assertEquals(value * hits + 100 * hidden, game.game.getCurrentPlayer().getStoredCash());
        assertEquals(0, game.game.getCurrentPlayer().getRoundCash());

        // Giving up the last two puzzles ends the game; the score makes the records.
        for (int round = 0; round < 2; round++) {
            click(game, R.id.startButton);
            click(game, R.id.giveUpButton);
            idle(8000);
        }
        AlertDialog record = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) record.findViewById(R.id.userNameEditText)).setText("Anna");
        click(record.getButton(AlertDialog.BUTTON_POSITIVE));
        AlertDialog table = (AlertDialog) ShadowDialog.getLatestDialog();
        ViewGroup rows = table.findViewById(R.id.resultRows);
        assertTrue(text(rows.getChildAt(0)).contains("Anna"));
        assertFalse(start.getSharedPreferences("saved_games", 0).contains(start.getString(R.string.saved_single_game)));
    }
}
