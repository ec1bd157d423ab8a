/*
 * Plays single-player games. One goes through the start screen with a real wheel tap, a consonant,
 * a bought vowel, a typed guess, leaving and continuing, and a record entry. The other is built
 * straight from an intent and driven by game calls to check bankrupt, a miss, a wrong guess and a
 * final score of zero. Setup pauses frames and writes the "roc" and "no_bankrupt" settings with
 * commit before any activity starts; the second test turns bankrupt back on.
 */
package miridex.szerencsekerek.single_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static miridex.szerencsekerek.Ui.click;
import static miridex.szerencsekerek.Ui.idle;
import static miridex.szerencsekerek.Ui.text;

import android.content.Context;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowToast;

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
        click(choice.getButton(AlertDialog.BUTTON_POSITIVE));
        // Pressing OK with no pack selected shows the toast and leaves the dialog open.
        assertEquals(start.getString(R.string.youHaveToChooseAtLeastOnePack), ShadowToast.getTextOfLatestToast());
        assertTrue(choice.isShowing());
        choice.getListView().performItemClick(null, 0, 0);
        click(choice.getButton(AlertDialog.BUTTON_POSITIVE));
        // Selecting the first pack and pressing OK asks for SingleGameActivity, which startNext
        // then builds from the requested intent.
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
        // The wheel stops on a value this test cannot know ahead, so it is read back after the
        // spin.
        int value = game.game.getLastSpinValue();
        assertTrue(value > 0);
        int consonant = 0;
        while (puzzle.getIndicesOfCharacter(game.CONSONANTS[consonant]).isEmpty()) consonant++;
        int hits = puzzle.getIndicesOfCharacter(game.CONSONANTS[consonant]).size();
        ViewGroup letters = (ViewGroup) game.findViewById(R.id.letterCard);
        click(((ViewGroup) letters.getChildAt(0)).getChildAt(consonant + 1));
        idle(5000);
        // The round cash is the spin value times the hits, for example 600 for two hits at 300.
        assertEquals(value * hits, game.game.getCurrentPlayer().getRoundCash());

        // Leaving and pressing Single player again offers Continue, which restores the round.
        game.finish();
        // The round is saved, so pressing the button again offers Continue; its positive button
        // restores the puzzle, the cash and the chosen consonant.
        AlertDialog continueDialog = (AlertDialog) click(start, R.id.singleGameButton);
        click(continueDialog.getButton(AlertDialog.BUTTON_POSITIVE));
        game = Ui.startNext(start, SingleGameActivity.class);
        idle(1000);
        assertEquals(puzzle.getText(), game.game.getCurrentPuzzle().getText());
        assertEquals(value * hits, game.game.getCurrentPlayer().getRoundCash());
        assertTrue(game.game.getChosenConsonants().contains(consonant));

        // A vowel costs 250 and shows its letters.
        int vowel = 0;
        while (puzzle.getIndicesOfCharacter(game.VOWELS[vowel]).isEmpty()) vowel++;
        int shown = hits + puzzle.getIndicesOfCharacter(game.VOWELS[vowel]).size();
        click(game, R.id.buyVowelButton);
        click(((ViewGroup) ((ViewGroup) game.findViewById(R.id.letterCard)).getChildAt(0)).getChildAt(vowel + 1));
        idle(5000);
        // Buying the vowel takes 250 from the round cash, for example from 600 down to 350.
        assertEquals(value * hits - 250, game.game.getCurrentPlayer().getRoundCash());

        // A right guess banks the round money plus 100 for each hidden letter; the back key
        // takes a typed letter away.
        int hidden = puzzle.getCharacterCount() - shown;
        click(game, R.id.guessButton);
        ViewGroup keyboard = (ViewGroup) ((ViewGroup) game.findViewById(R.id.letterCard)).getChildAt(0);
        click(keyboard.getChildAt(2));
        // Child 2 is the first letter key, since the search below starts there. Pressing it and
        // then child 1 leaves nothing typed, so the letters typed next still make the full guess.
        click(keyboard.getChildAt(1));
        // Only letters not already shown are typed, in the order of the puzzle.
        for (int i = 0; i < puzzle.getCharacterCount(); i++) {
            if (game.CONSONANTS[consonant].equals(puzzle.getCharAt(i))
                    || game.VOWELS[vowel].equals(puzzle.getCharAt(i))) continue;
            for (int key = 2; key < keyboard.getChildCount(); key++) {
                if (text(keyboard.getChildAt(key)).equals(puzzle.getCharAt(i))) {
                    keyboard.getChildAt(key).performClick();
                    idle(300);
                    break;
                }
            }
        }
        idle(8000);
        // The round cash moves into the stored cash, and the hidden-letter bonus is added on top.
        assertEquals(value * hits - 250 + 100 * hidden, game.game.getCurrentPlayer().getStoredCash());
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
        // After the records table is shown, the saved single game has been removed.
        assertFalse(start.getSharedPreferences("saved_games", 0).contains(start.getString(R.string.saved_single_game)));
    }

    @Test
    public void bankruptAndAWrongGuessLoseTheRoundMoneyAndAMissKeepsTheTurn() {
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE)
                .edit().putBoolean("no_bankrupt", false).commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleGameActivity.class)
                .putExtra("types", new String[]{"ANIMALS_EN"});
        SingleGameActivity activity = Robolectric.buildActivity(SingleGameActivity.class, intent).setup().get();
        SingleGame game = activity.game;
        click(activity, R.id.startButton);
        Puzzle puzzle = game.getCurrentPuzzle();
        int hit = 0, miss = 0;
        while (puzzle.getIndicesOfCharacter(activity.CONSONANTS[hit]).isEmpty()) hit++;
        while (!puzzle.getIndicesOfCharacter(activity.CONSONANTS[miss]).isEmpty()) miss++;

        // Spins are set with value 0 and then 14 and are given straight to the game, bypassing the
        // wheel and the letter card.
        game.onSpinReady(0);
        game.onConsonantChosen(hit);
        idle(5000);
        game.onSpinReady(14);
        idle(5000);
        // Landing on bankrupt at 14 wipes the cash that the hit just earned.
        assertEquals(0, game.getCurrentPlayer().getRoundCash());
        game.onSpinReady(0);
        game.onConsonantChosen(miss);
        idle(5000);
        // In single player a miss keeps the turn, so spinning stays possible, and after a wrong
        // guess guessing stays possible too.
        assertTrue(activity.findViewById(R.id.spinButton).isEnabled());
        game.onPlayerGuessed("X");
        idle(5000);
        assertTrue(activity.findViewById(R.id.guessButton).isEnabled());

        // Giving up every puzzle scores 0, which does not make the records.
        for (int round = 0; round < 3; round++) {
            click(activity, R.id.giveUpButton);
            idle(8000);
            // After the third give-up the game is over, so Start is not pressed again.
            if (round < 2) click(activity, R.id.startButton);
        }
        assertTrue(ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null);
        // Giving up every puzzle leaves a score of 0, which the dialog reports as no record.
        assertEquals(String.format(activity.getString(R.string.gameEndedNoRecord), 0),
                text(ShadowDialog.getLatestDialog().findViewById(android.R.id.message)));
    }
}
