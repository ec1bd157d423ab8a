/*
 * Runs a one-player game against a list of puzzles that shrinks as they are played. The round
 * shown is roundCount - puzzles.size() + 1, and the last remaining puzzle ends the game. Either
 * constructor builds the state, new or restored from MultiGameData, and commonInit creates the
 * Runnables that the game screen runs when an animation finishes. The screen's callbacks (start,
 * spin, consonant, vowel, guess, give up) change the player's cash and the chosen letters, then
 * call save(). A saved game can therefore be resumed at any step, with inGame and lastSpinValue
 * telling the restoring constructor where to pick up.
 */
package miridex.szerencsekerek.single_player;

import android.util.Log;

import org.json.JSONException;

import java.util.ArrayList;

import miridex.szerencsekerek.logic.data.PuzzleType;
import miridex.szerencsekerek.logic.game.Game;
import miridex.szerencsekerek.logic.game.Player;
import miridex.szerencsekerek.logic.game.Puzzle;
import miridex.szerencsekerek.logic.game.Wheel;
import miridex.szerencsekerek.result.Results;
import miridex.szerencsekerek.saved_game.MultiGameData;
import miridex.szerencsekerek.sound.SoundType;

/**
 * One player against the puzzles: a miss keeps the turn, bankrupt and a wrong guess lose the round
 * cash, and the stored cash at the end is the score that may enter the records.
 */
public class SingleGame extends Game {
    SingleGameActivity singleActivity;
    /**
     * Continuations passed to gameScreen animations: show the buttons again, bank the round cash
     * after the last letter, or move on to the next puzzle or the end of the game.
     */
    Runnable showButtonsRunnable, readyRunnable, nextPuzzleRunnable;

    public SingleGame(SingleGameActivity activity, ArrayList<PuzzleType> types) {
        super(activity);
        singleActivity = activity;
        // roundCount must be set before loadPack, which is asked for that many puzzles.
        roundCount = activity.roundCount;
        puzzles = activity.loadPack(roundCount, types);
        // The only player has an empty name; a name is asked for only when a record is made.
        players.add(new Player(""));
        commonInit();
        gameScreen.showBeforeStart(true, false, false);
    }

    /**
     * apply runs before commonInit, because commonInit reads the restored player and the puzzle
     * count.
     */
    public SingleGame(SingleGameActivity activity, MultiGameData data) throws JSONException {
        super(activity);
        singleActivity = activity;
        data.apply(activity, this);
        commonInit();

        if (!inGame) {
            // Saved after a puzzle ended: the game either ended too or goes on with the next one.
            if (puzzles.size() == 1) onFullGameEnded();
            else nextPuzzle();
        } else {
            Puzzle p = getCurrentPuzzle();
            // Runs before the puzzle is shown, so a puzzle with no consonants left comes back in
            // the same state without animation.
            if (outOfConsonantsToChoose()) gameScreen.onOutOfConsonantsNoAnim();
            gameScreen.showPuzzle(p);
            for (int num : chosenConsonants)
                gameScreen.showCharacterWithoutAnim(p.getIndicesOfCharacter(activity.CONSONANTS[num]));
            for (int num : chosenVowels)
                gameScreen.showCharacterWithoutAnim(p.getIndicesOfCharacter(activity.VOWELS[num]));
            // A non-zero lastSpinValue means the wheel was spun but no consonant was chosen yet,
            // so the choice is reopened with that value.
            if (lastSpinValue != 0) gameScreen.allowUserChooseConsonant(lastSpinValue, chosenConsonants);
            else gameScreen.showButtons();
        }
    }

    private void commonInit() {
        Player player = getCurrentPlayer();
        // Example: roundCount 5 with 3 puzzles left shows round 3 of 5.
        gameScreen.initScreen(player.getRoundCash(), player.getStoredCash(),
                roundCount - puzzles.size() + 1, roundCount);

        showButtonsRunnable = new Runnable() {
            @Override
            public void run() {
                gameScreen.showButtons();
            }
        };

        nextPuzzleRunnable = new Runnable() {
            @Override
            public void run() {
                // Same last-puzzle test as the restoring constructor: more than one puzzle left
                // moves on, otherwise the game ends.
                if (puzzles.size() > 1) nextPuzzle();
                else onFullGameEnded();
            }
        };

        readyRunnable = new Runnable() {
            @Override
            public void run() {
                // Every letter is shown: the round cash is banked as it is.
                int cash = getCurrentPlayer().getRoundCash();
                // Unlike a right guess, which uses getWonCash, completing the puzzle letter by
                // letter banks exactly the round cash.
                onPuzzleWon(cash);
                gameScreen.onUserIsReady(nextPuzzleRunnable, cash);
            }
        };
    }

    /**
     * inGame is cleared before save(), so a restore of this save goes straight to the next puzzle
     * or the end of the game.
     */
    private void onPuzzleWon(int cash) {
        getCurrentPlayer().addToStoredCash(cash);
        gameScreen.showUserAllMoneyChange(getCurrentPlayer().getStoredCash());
        gameScreen.showUserRoundMoneyChange(getCurrentPlayer().getRoundCash());
        inGame = false;
        save();
    }

    @Override
    public void onStartButtonPressed() {
        // Does nothing once the activity reference is null. Each user callback below starts with
        // the same check.
        if (activity == null) return;
        inGame = true;
        // A new puzzle starts with no spin counted and no pending spin value, so a restore shows
        // the buttons and not a consonant choice.
        spinCountInRound = 0;
        lastSpinValue = 0;
        save();
        gameScreen.showPuzzle(getCurrentPuzzle());
        gameScreen.showButtons();
    }

    @Override
    public void onSpinReady(int wheelPosition) {
        if (activity == null) return;
        spinCountInRound++;
        int value = Wheel.getValue(activity.getWheelType(), wheelPosition);
        // Bankrupt loses only the round cash. The player keeps the turn, and lastSpinValue stays
        // unset, so no consonant choice is reopened.
        if (value == Wheel.BANKRUPT) {
            getCurrentPlayer().zeroRoundCash();
            save();
            gameScreen.showUserRoundMoneyChange(getCurrentPlayer().getRoundCash());
            gameScreen.onUserBankrupt(showButtonsRunnable);
        } else {
            // Kept until a consonant is chosen, so a restore reopens the choice with this value.
            lastSpinValue = value;
            save();
            gameScreen.allowUserChooseConsonant(value, chosenConsonants);
        }
    }

    @Override
    public void onConsonantChosen(int index) {
        if (activity == null) return;
        chosenConsonants.add(index);
        ArrayList<Integer> indices = getCurrentPuzzle().getIndicesOfCharacter(activity.CONSONANTS[index]);
        Runnable action;
        // Three outcomes: the letter completes the puzzle (readyRunnable banks the cash), the
        // letter is found (check whether any consonants are left, then show the buttons), or the
        // letter is missing (show the buttons).
        if (getCurrentPuzzle().isReady(chosenVowels, chosenConsonants)) action = readyRunnable;
        else if (!indices.isEmpty()) {
            action = new Runnable() {
                @Override
                public void run() {
                    if (outOfConsonantsToChoose()) gameScreen.onOutOfConsonants();
                    showButtonsRunnable.run();
                }
            };
        } else action = showButtonsRunnable;

        // Pays the spin value for each occurrence. Example: 3 occurrences on a 200 spin give 600;
        // a missing letter gives 0 and leaves the round cash display alone.
        int cash = indices.size() * lastSpinValue;
        if (cash > 0) {
            getCurrentPlayer().addMoney(cash);
            gameScreen.showUserRoundMoneyChange(getCurrentPlayer().getRoundCash());
        }
        // Cleared before save() so a restore does not reopen the consonant choice.
        lastSpinValue = 0;
        gameScreen.showCharacter(indices, action, cash);
        save();
    }

    @Override
    public void onVowelBought(int index) {
        if (activity == null) return;
        chosenVowels.add(index);
        ArrayList<Integer> indices = getCurrentPuzzle().getIndicesOfCharacter(activity.VOWELS[index]);
        // The price of the vowel is handled inside Player.onBuyVowel; only the resulting round
        // cash is shown here. The vowel pays nothing, hence the 0 passed to showCharacter.
        getCurrentPlayer().onBuyVowel();
        save();
        gameScreen.showUserRoundMoneyChange(getCurrentPlayer().getRoundCash());
        gameScreen.showCharacter(indices,
                getCurrentPuzzle().isReady(chosenVowels, chosenConsonants) ? readyRunnable : showButtonsRunnable, 0);
    }

    @Override
    public void onPlayerGuessed(String guess) {
        Player player = getCurrentPlayer();
        if (getCurrentPuzzle().isGuessRight(guess)) {
            // The payout comes from the puzzle, given the player and the letters already chosen.
            int cash = getCurrentPuzzle().getWonCash(player, chosenVowels, chosenConsonants);
            onPuzzleWon(cash);
            gameScreen.onUserGuessedRight(nextPuzzleRunnable, cash);
        } else {
            // A wrong guess loses only the round cash, and the same puzzle goes on.
            player.zeroRoundCash();
            save();
            gameScreen.showUserRoundMoneyChange(player.getRoundCash());
            gameScreen.onUserGuessedWrong(showButtonsRunnable);
        }
    }

    @Override
    public void onPlayerGaveUp() {
        // Giving up loses the round cash and ends the puzzle; inGame is cleared so a restore skips
        // to the next puzzle.
        getCurrentPlayer().zeroRoundCash();
        gameScreen.showUserRoundMoneyChange(getCurrentPlayer().getRoundCash());
        inGame = false;
        save();
        gameScreen.onUserGaveUp(nextPuzzleRunnable);
    }

    private void nextPuzzle() {
        // Game.onNext moves on to the next puzzle; the screen then gets the new round number from
        // the shrunken list.
        super.onNext();
        gameScreen.onNextPuzzle(roundCount - puzzles.size() + 1, roundCount);
    }

    private void onFullGameEnded() {
        // The saved game is removed first, so a finished game cannot be resumed.
        singleActivity.removeSavedGame();
        singleActivity.playSound(SoundType.GAME_ENDED);
        int score = getCurrentPlayer().getStoredCash();
        // Only checks the place here; the record is written in onUserHasGivenName once a name is
        // given. The last stored name is passed to the record screen.
        int recordIndex = Results.getRecordIndex(singleActivity.getSavedGamePrefs(), score);
        if (recordIndex == -1) gameScreen.onGameEndedNoRecord(score);
        else gameScreen.onGameEndedWithRecord(recordIndex, score,
                Results.getLastName(singleActivity.getSavedGamePrefs()));
    }

    @Override
    public void onUserHasGivenName(String name) {
        try {
            // Scored with the stored cash, the same value checked in onFullGameEnded. A
            // JSONException is only logged, and the result table is shown either way.
            Results.addRecord(singleActivity.getSavedGamePrefs(), name, getCurrentPlayer().getStoredCash());
        } catch (JSONException e) {
            Log.d("DEBUG", e.getMessage());
        }
        gameScreen.showResultTable();
    }
}
