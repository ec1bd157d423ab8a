/*
 * Plays multiplayer games in MultiplayerGameActivity with paused frames, giving spin results
 * straight to the game's onSpinReady and choosing letters by tapping the letter card. Helpers pick
 * a consonant that the current puzzle holds or lacks, spin and choose it, and hand the turn on
 * through the next-player overlay. The tests cover entering names, keeping and passing the turn,
 * special fields, giving up, the end of a round and of the game, the final ranking, and a saved
 * game that brings back a choice still waiting for an answer.
 */
package miridex.szerencsekerek.multiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static miridex.szerencsekerek.Ui.click;
import static miridex.szerencsekerek.Ui.idle;
import static miridex.szerencsekerek.Ui.text;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import miridex.szerencsekerek.R;
import miridex.szerencsekerek.Ui;
import miridex.szerencsekerek.logic.game.Puzzle;
import miridex.szerencsekerek.start.StartActivity;

@RunWith(RobolectricTestRunner.class)
public class MultiGameTest {
    /**
     * Wheel positions passed as spin results. Pass, bankrupt and token sit where WheelTest expects
     * them on multiplayer wheels, and position 0 pays 1000 per hit, as the round-cash assertions
     * show.
     */
    static final int CASH = 0, PASS = 5, BANKRUPT = 14, TOKEN = 23;

    @Before
    public void threeRounds() {
        // Runs before each test. The "roc" setting is written with commit, which finishes the
        // write before the activity is built.
        Ui.pauseFrames();
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE)
                .edit().putInt("roc", 0).commit();
    }

    /**
     * Skips the start screen: the intent carries two pack names and the player names, and the
     * Start tap makes the first puzzle live.
     */
    static MultiplayerGameActivity newGame(String... names) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MultiplayerGameActivity.class)
                .putExtra("types", new String[]{"ANIMALS_EN", "FOOD_DRINK_EN"}).putExtra("player_names", names);
        MultiplayerGameActivity activity = Robolectric.buildActivity(MultiplayerGameActivity.class, intent).setup().get();
        click(activity, R.id.startButton);
        return activity;
    }

    /** The first consonant not chosen yet that the current puzzle holds, or lacks. */
    static int consonant(MultiplayerGameActivity activity, boolean inPuzzle) {
        Puzzle puzzle = activity.game.getCurrentPuzzle();
        int c = 0;
        // Scans CONSONANTS from index 0, skipping letters already chosen and letters whose
        // presence differs from inPuzzle. For example, with inPuzzle false, a letter that the
        // puzzle holds gives isEmpty() false, which equals inPuzzle, so it is skipped. The loop
        // has no upper bound, so a matching consonant must exist.
        while (puzzle.getIndicesOfCharacter(activity.CONSONANTS[c]).isEmpty() == inPuzzle
                || activity.game.getChosenConsonants().contains(c)) c++;
        return c;
    }

    static void spinAndChoose(MultiplayerGameActivity activity, int consonant) {
        // The spin result is set directly and never goes through the wheel graphic. The 1000 ms
        // idle lets the letter card come up before it is tapped.
        activity.game.onSpinReady(CASH);
        idle(1000);
        ViewGroup card = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.letterCard)).getChildAt(0);
        // Letter keys on the card start at child 1, so consonant index c is child c + 1. The 4000
        // ms idle afterwards covers the reveal and any change of turn.
        click(card.getChildAt(consonant + 1));
        idle(4000);
    }

    static void nextPlayer(MultiplayerGameActivity activity) {
        // Asserting the overlay is visible makes a turn that did not pass fail here, not later in
        // a confusing way.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nextPlayerDialogBackground).getVisibility());
        click(activity, R.id.nextPlayerDialogBackground);
    }

    @Test
    public void namesThenOneCardPerPlayer() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        AlertDialog choice = (AlertDialog) click(start, R.id.multiplayerGameButton);
        // Picks the first pack in the list so that the positive button is accepted.
        choice.getListView().performItemClick(null, 0, 0);
        click(choice.getButton(AlertDialog.BUTTON_POSITIVE));
        AlertDialog names = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = names.findViewById(R.id.nameText);
        // The second "Anna" is not added again, and the long name is cut to its first ten
        // characters, giving "Anna, Bartholome".
        for (String typed : new String[]{"Anna", "Anna", "Bartholomew Long"}) {
            name.setText(typed);
            click(names.findViewById(R.id.namePlusButton));
        }
        assertEquals("Anna, Bartholome", text(names.findViewById(R.id.playerNames)));
        // The minus button removes the last name and leaves only Anna, so the positive button is
        // refused with the two-player toast.
        click(names.findViewById(R.id.nameMinusButton));
        click(names.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(start.getString(R.string.theGameNeedsAtLeastTwoPlayers), ShadowToast.getTextOfLatestToast());
        name.setText("Bela");
        click(names.findViewById(R.id.namePlusButton));
        click(names.getButton(AlertDialog.BUTTON_POSITIVE));

        MultiplayerGameActivity game = Ui.startNext(start, MultiplayerGameActivity.class);
        // The layout has one child per player, two here, and the first name entered takes the
        // first turn.
        assertEquals(2, ((ViewGroup) game.findViewById(R.id.multiplayerLayout)).getChildCount());
        assertEquals("Anna", game.game.getCurrentPlayer().getName());
    }

    @Test
    public void hitKeepsTheTurnMissAndSpecialFieldsPassIt() {
        MultiplayerGameActivity activity = newGame("Anna", "Bela", "Cili");
        MultiGame game = activity.game;
        int hit = consonant(activity, true);
        // Counts how often the letter appears, so the expected round cash is 1000 times that
        // count, for example 2000 for two hits.
        int hits = game.getCurrentPuzzle().getIndicesOfCharacter(activity.CONSONANTS[hit]).size();
        spinAndChoose(activity, hit);
        assertEquals(0, game.getCurrentPlayerNum());
        assertEquals(1000 * hits, game.getCurrentPlayer().getRoundCash());

        // A consonant that the puzzle lacks: the miss shows the overlay and the turn moves to seat
        // 1.
        spinAndChoose(activity, consonant(activity, false));
        nextPlayer(activity);
        assertEquals(1, game.getCurrentPlayerNum());

        // Bela wins a token, then a pass field offers spinning again; he passes.
        game.onSpinReady(TOKEN);
        idle(4000);
        assertEquals(1, game.getCurrentPlayer().getTokenCount());
        game.onSpinReady(PASS);
        idle(1000);
        // After the pass field the game waits for the player's choice with a dialog shown; its
        // neutral button is the pass.
        assertTrue(game.isPlayerBeforeChoose());
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL));
        nextPlayer(activity);
        assertEquals(2, game.getCurrentPlayerNum());

        // Bankrupt clears Cili's round cash and passes on to Anna, who keeps hers.
        game.onSpinReady(BANKRUPT);
        idle(4000);
        nextPlayer(activity);
        // Bankrupt sends play from Cili in seat 2 round to seat 0.
        assertEquals(0, game.getCurrentPlayerNum());
        assertEquals(1000 * hits, game.getCurrentPlayer().getRoundCash());
    }

    @Test
    public void givingUpDropsThePlayerAndTheSolverStartsNext() {
        MultiplayerGameActivity activity = newGame("Anna", "Bela");
        MultiGame game = activity.game;
        // Anna gives up on her first turn, which passes play to Bela and drops her from the
        // round's active players.
        click(activity, R.id.giveUpButton);
        idle(4000);
        nextPlayer(activity);
        assertFalse(game.getActivePlayersInRound().contains(game.getPlayers().get(0)));
        // Alone in the round, Bela keeps the turn after a miss.
        spinAndChoose(activity, consonant(activity, false));
        assertEquals(1, game.getCurrentPlayerNum());
        // Nobody left: the round ends and the starter moves one seat on.
        click(activity, R.id.giveUpButton);
        idle(8000);
        // The puzzle list shrinks by one for each finished round: 2 after the first, 1 after the
        // second. The next round is started by seat 1, one on from Anna's seat 0.
        assertEquals(2, game.getPuzzles().size());
        assertEquals(1, game.getCurrentPlayerNum());

        // Bela solves the second puzzle, so he starts the third too.
        click(activity, R.id.startButton);
        // A guess is the puzzle's letters with the spaces taken out, as in PuzzleTest.
        game.onPlayerGuessed(game.getCurrentPuzzle().getText().replace(" ", ""));
        idle(8000);
        assertEquals(1, game.getPuzzles().size());
        assertEquals(1, game.getCurrentPlayerNum());
        assertTrue(game.getPlayers().get(1).getStoredCash() > 0);

        // After the last puzzle the results rank the richest first and the save is gone.
        click(activity, R.id.startButton);
        // A wrong guess passes the turn, so the overlay is tapped and the other player solves the
        // last puzzle.
        game.onPlayerGuessed("X");
        idle(4000);
        click(activity, R.id.nextPlayerDialogBackground);
        game.onPlayerGuessed(game.getCurrentPuzzle().getText().replace(" ", ""));
        idle(8000);
        ViewGroup results = ShadowDialog.getLatestDialog().findViewById(R.id.results);
        // The test does not fix which player ends richer, so the expected top figure is the larger
        // of the two stored amounts.
        int richest = Math.max(game.getPlayers().get(0).getStoredCash(), game.getPlayers().get(1).getStoredCash());
        assertTrue(text(results.getChildAt(0)).startsWith("1. "));
        assertTrue(text(results.getChildAt(0)).endsWith(" " + richest + "$"));
        // After the last puzzle the saved game is removed from the save preferences.
        assertFalse(activity.getSavedGamePrefs().contains(activity.getSavedGameName()));
    }

    @Test
    public void continueRestoresAPendingChoice() {
        MultiplayerGameActivity activity = newGame("Anna", "Bela");
        MultiGame game = activity.game;
        game.onSpinReady(TOKEN);
        // Landing on the token field gives Anna one token, which is why her miss below asks her to
        // choose.
        idle(4000);
        // Holding a token, Anna misses and is asked to spin again or pass; she passes.
        spinAndChoose(activity, consonant(activity, false));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL));
        nextPlayer(activity);
        game.onSpinReady(CASH);
        idle(1000);

        // Bela's spin waits for its consonant; the saved game brings the choice back.
        MultiplayerGameActivity restored = Robolectric.buildActivity(MultiplayerGameActivity.class).setup().get();
        idle(1000);
        MultiGame again = restored.game;
        assertEquals(1, again.getCurrentPlayerNum());
        // Bela's pending spin is restored with its value of 1000 and with the letter card still
        // showing.
        assertEquals(1000, again.getLastSpinValue());
        assertEquals(game.getCurrentPuzzle().getText(), again.getCurrentPuzzle().getText());
        assertEquals(game.getChosenConsonants(), again.getChosenConsonants());
        assertEquals(1, again.getPlayers().get(0).getTokenCount());
        assertEquals(View.VISIBLE, restored.findViewById(R.id.letterCard).getVisibility());

        // Anna misses again and is asked to choose: that comes back too.
        click(((ViewGroup) ((ViewGroup) restored.findViewById(R.id.letterCard)).getChildAt(0))
                .getChildAt(consonant(restored, false) + 1));
        idle(4000);
        nextPlayer(restored);
        spinAndChoose(restored, consonant(restored, false));
        // Anna's second miss leaves a choice waiting; a third activity built from the save must
        // bring back both the waiting state and its dialog.
        assertTrue(again.isPlayerBeforeChoose());
        MultiplayerGameActivity choosing = Robolectric.buildActivity(MultiplayerGameActivity.class).setup().get();
        idle(1000);
        assertTrue(choosing.game.isPlayerBeforeChoose());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
