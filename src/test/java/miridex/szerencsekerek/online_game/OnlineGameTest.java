/*
 * Runs two OnlineGameActivity clients side by side in one process, built from the two intents that
 * Online.meet() returns after Online.reset(). Moves are made by calling the acting client's
 * gameManager directly and then idling, and the assertions check that both clients agree on money,
 * letters, turn and puzzles. The tests cover a full game with scoring and chat, giving up and
 * running out of time, and a player who leaves mid-game.
 */
package miridex.szerencsekerek.online_game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static miridex.szerencsekerek.Ui.click;
import static miridex.szerencsekerek.Ui.idle;
import static miridex.szerencsekerek.Ui.text;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import miridex.szerencsekerek.Online;
import miridex.szerencsekerek.R;
import miridex.szerencsekerek.logic.game.Player;

@RunWith(RobolectricTestRunner.class)
public class OnlineGameTest {
    static final int CASH = 0;

    /**
     * The controllers are kept so that a client can later be taken through pause, stop and
     * destroy.
     */
    ActivityController<OnlineGameActivity> annaController, belaController;
    OnlineGameActivity anna, bela;

    @Before
    public void twoClientsMeetAndOpenTheGame() {
        Online.reset();
        Intent[] games = Online.meet();
        // Signing out before each build gives each client its own user; the first test checks that
        // the two uids differ.
        FirebaseAuth.getInstance().signOut();
        annaController = Robolectric.buildActivity(OnlineGameActivity.class, games[0]).setup();
        idle(1000);
        FirebaseAuth.getInstance().signOut();
        belaController = Robolectric.buildActivity(OnlineGameActivity.class, games[1]).setup();
        idle(1000);
        anna = annaController.get();
        bela = belaController.get();
    }

    /**
     * Both players must press Start: the first press alone does not put a client in the game.
     */
    void bothStart() {
        click(anna, R.id.startButton);
        click(bela, R.id.startButton);
        idle(1000);
    }

    static int consonant(OnlineGameActivity activity, boolean inPuzzle) {
        OnlineGameManager game = activity.gameManager;
        int c = 0;
        // Same scan as in the multiplayer test: it skips chosen letters and letters whose presence
        // differs from inPuzzle. There is no upper bound, so a matching consonant must exist.
        while (game.getCurrentPuzzle().getIndicesOfCharacter(activity.CONSONANTS[c]).isEmpty() == inPuzzle
                || game.getChosenConsonants().contains(c)) c++;
        return c;
    }

    static void spinAndChoose(OnlineGameActivity activity, int consonant) {
        // The spin is started before its result is given. The 6000 ms idle lets the move show up
        // on the other client before the assertions read it.
        activity.gameManager.onSpinStarted();
        activity.gameManager.onSpinReady(CASH);
        idle(500);
        activity.gameManager.onConsonantChosen(consonant);
        idle(6000);
    }

    static void solve(OnlineGameActivity activity) {
        activity.gameManager.onPlayerGuessed(activity.gameManager.getCurrentPuzzle().getText().replace(" ", ""));
        // The 10000 ms idle covers the end of the round on both clients.
        idle(10000);
    }

    @Test
    public void aWholeGameWithResultsAndChat() {
        assertNotEquals(anna.getFirebaseUser().getUid(), bela.getFirebaseUser().getUid());
        assertEquals(anna.gameManager.getCurrentPuzzle().getText(), bela.gameManager.getCurrentPuzzle().getText());
        assertFalse(text(bela, R.id.startClock).isEmpty());
        click(anna, R.id.startButton);
        assertFalse(anna.gameManager.isInGame());
        click(bela, R.id.startButton);
        assertTrue(anna.gameManager.isInGame() && bela.gameManager.isInGame());

        // Anna hits: Bela's copy of her money and the board follow, and he is told what she did.
        int hit = consonant(anna, true);
        spinAndChoose(anna, hit);
        Player annaOnBela = bela.gameManager.getPlayers().get(0);
        assertEquals(anna.gameManager.getCurrentPlayer().getRoundCash(), annaOnBela.getRoundCash());
        assertTrue(bela.gameManager.getChosenConsonants().contains(hit));
        // A miss passes the turn on both.
        spinAndChoose(anna, consonant(anna, false));
        assertEquals(1, anna.gameManager.getCurrentPlayerNum());
        assertEquals(1, bela.gameManager.getCurrentPlayerNum());

        // Bela solves every puzzle; the winner's points count double.
        int points = anna.getSharedPreferences("online_user_data", 0).getInt("user_points", 0);
        bela.gameManager.onGuessWindowOpen();
        idle(500);
        assertTrue(text(anna, R.id.opponentInfoText).contains("Bela"));
        solve(bela);
        // The first puzzle is already solved, so counting starts at round 2. The cap of 10 stops
        // the loop if fullGameEnded never turns true.
        for (int round = 2; round < 10 && !bela.gameManager.fullGameEnded; round++) {
            bothStart();
            solve(bela);
        }
        assertTrue(anna.gameManager.fullGameEnded);
        // The loser's last opponent message is gone, so it covers neither the results nor the chat.
        assertNotEquals(View.VISIBLE, anna.findViewById(R.id.opponentInfo).getVisibility());
        int annaMoney = anna.gameManager.getPlayers().get(0).getStoredCash();
        int belaMoney = bela.gameManager.getPlayers().get(1).getStoredCash();
        assertTrue(belaMoney > annaMoney);
        assertEquals(points + annaMoney + 2 * belaMoney,
                anna.getSharedPreferences("online_user_data", 0).getInt("user_points", 0));

        // Both go to the chat from the result dialog and talk.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.onlineResultChatButton));
        // The test does not fix which client enters chat mode first. The other client joins
        // through onUserWantsToChat, and a message sent by one must appear on the other.
        OnlineGameActivity first = anna.chatMode ? anna : bela, second = first == anna ? bela : anna;
        second.onUserWantsToChat();
        idle(500);
        ((EditText) first.findViewById(R.id.chatInput)).setText("Szia!");
        click(first, R.id.chatSendButton);
        ViewGroup messages = second.findViewById(R.id.chatMessages);
        assertTrue(text(messages.getChildAt(0)).contains("Szia!"));
    }

    @Test
    public void giveUpAndTimeOutPassTheTurnOnBoth() {
        bothStart();
        click(anna, R.id.giveUpButton);
        idle(3000);
        // A press puts the buttons away for the opponent's turn.
        assertEquals(View.INVISIBLE, anna.findViewById(R.id.spinButton).getVisibility());
        // Bela's copy shows Anna out of the round, and both clients give the turn to seat 1.
        assertFalse(bela.gameManager.activePlayersInRound.contains(bela.gameManager.getPlayers().get(0)));
        assertEquals(1, bela.gameManager.getCurrentPlayerNum());
        assertEquals(1, anna.gameManager.getCurrentPlayerNum());

        // Bela, alone in the round, runs out of time: the round ends with nobody winning.
        idle(20000);
        assertFalse(anna.gameManager.isInGame());
        assertEquals(2, anna.gameManager.getPuzzles().size());
        assertEquals(2, bela.gameManager.getPuzzles().size());
        assertEquals(anna.gameManager.getCurrentPlayerNum(), bela.gameManager.getCurrentPlayerNum());
    }

    @Test
    public void backAsksAndAPlayerWhoLeavesIsReportedAndPlayGoesOn() {
        bothStart();
        bela.onBackPressed();
        click(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE));
        assertTrue(bela.isFinishing());
        // The destroy is what Anna's client notices: after it her online count falls to one and
        // the exit message names Bela.
        belaController.pause().stop().destroy();
        idle(3000);
        assertEquals(1, anna.playersManager.getOnlinePlayersCount());
        assertEquals(String.format(anna.getString(R.string.playerExited), "Bela"),
                text(anna, R.id.negativeMiddleMessage));
        solve(anna);
        // With only Anna left, a single solve ends the whole game and the result dialog shows its
        // message.
        assertTrue(anna.gameManager.fullGameEnded);
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.onlineResultMessage).getVisibility());
    }
}
