/*
 * Runs a multi-player wheel-and-puzzle game on top of Game. It either builds the players and
 * puzzle pack fresh or restores them from saved data. It then reacts to screen callbacks: start,
 * spin, consonant, vowel, guess, give-up and the token-or-pass choice. Each handler updates the
 * shared turn state (currentPlayerNum, activePlayersInRound, lastSpinValue, the chosen letters,
 * playerBeforeChoose, inGame), calls save(), and hands gameScreen a Runnable to run once its
 * animation or dialog finishes. The Runnables built in commonInit drive the turn flow, so
 * commonInit must run before any handler fires.
 */
package miridex.szerencsekerek.multiplayer;

import java.util.ArrayList;

import miridex.szerencsekerek.logic.data.PuzzleType;
import miridex.szerencsekerek.logic.game.Game;
import miridex.szerencsekerek.logic.game.Player;
import miridex.szerencsekerek.logic.game.Puzzle;
import miridex.szerencsekerek.logic.game.Wheel;
import miridex.szerencsekerek.saved_game.MultiGameData;

import org.json.JSONException;

public class MultiGame extends Game {
    /**
     * Players who may still act in the current puzzle; onPlayerGaveUp removes the current player,
     * and nextPuzzle refills it with everyone.
     */
    ArrayList<Player> activePlayersInRound;
    /**
     * Continuations passed to gameScreen; they stay null until commonInit assigns them.
     */
    Runnable showButtonsRunnable,
            readyRunnable,
            roundEndChooseRunnable,
            nextPlayerStepRunnable,
            nextPuzzleRunnable;

    /**
     * True while the current player is being offered to spend a spin-again token or pass; it is
     * saved so a restored game reopens that dialog.
     */
    boolean playerBeforeChoose;
    /**
     * Index of the player who solved the last puzzle, or -1 if nobody did; nextPuzzle uses it to
     * pick who starts.
     */
    int lastWinner = -1;


    public MultiGame(MultiplayerGameActivity activity, ArrayList<PuzzleType> types, String[] playerNames) {
        super(activity);
        this.roundCount = activity.roundCount;

        // The pack is sized by roundCount, and the round number shown is later derived from how
        // many puzzles remain.
        puzzles = activity.loadPack(roundCount, types);

        currentPlayerNum = 0;
        starterPlayerNum = 0;
        // Player indices follow the order of the given names, and currentPlayerNum and
        // starterPlayerNum index into this list.
        for (String player : playerNames) {
            players.add(new Player(player));
        }
        activePlayersInRound = new ArrayList<>();
        activePlayersInRound.addAll(players);

        playerBeforeChoose = false;

        commonInit();

        // The game waits on this screen until onStartButtonPressed sets inGame.
        gameScreen.showBeforeStart(true, false, false);

    }

    public MultiGame(MultiplayerGameActivity activity, MultiGameData data) throws JSONException {
        super(activity);

        // data.apply must fill the fields before commonInit, because initScreen reads the players,
        // the active list, the current index and the pack size.
        data.apply(activity, this);

        commonInit();

        // Saved between puzzles: with one puzzle left the results are shown, otherwise play moves
        // to the next puzzle and the start screen.
        if (!inGame) {
            if (puzzles.size() == 1) {
                activity.onLastGameEnded(players);
            } else
                onGameEnded(false);
        } else {
            // Everyone gave up before the save, so the puzzle ends with no winner.
            if (activePlayersInRound.isEmpty()) {
                inGame = false;
                onGameEnded(false);
            } else {
                Puzzle p = getCurrentPuzzle();

                // The already chosen letters are revealed without animation, so the board matches
                // the saved state.
                if(outOfConsonantsToChoose()) gameScreen.onOutOfConsonantsNoAnim();

                gameScreen.showPuzzle(p);
                for (int num : chosenConsonants) {
                    ArrayList<Integer> indices = p.getIndicesOfCharacter(activity.CONSONANTS[num]);
                    if (!indices.isEmpty())
                        gameScreen.showCharacterWithoutAnim(indices);
                }
                for (int num : chosenVowels) {
                    ArrayList<Integer> indices = p.getIndicesOfCharacter(activity.VOWELS[num]);
                    if (!indices.isEmpty())
                        gameScreen.showCharacterWithoutAnim(indices);
                }

                // The saved current player had given up, so the spin is discarded and the turn
                // moves cyclically to the next player still in the active list.
                if (!getActivePlayersInRound().contains(getCurrentPlayer())) {
                    lastSpinValue = 0;

                    do {
                        currentPlayerNum = (currentPlayerNum + 1) % players.size();
                    } while (!activePlayersInRound.contains(players.get(currentPlayerNum)));

                    gameScreen.setActivePlayer(getCurrentPlayer(), currentPlayerNum, showButtonsRunnable);

                } else if (playerBeforeChoose) gameScreen.showUseSpinAgainSlotOrPassDialog();
                else if (lastSpinValue != 0) {
                    gameScreen.allowUserChooseConsonant(lastSpinValue, chosenConsonants);
                } else {
                    gameScreen.showButtons();
                }
            }
        }
    }

    /**
     * The immediately flag is only forwarded to showBeforeStart. A pack of size one means the
     * puzzle just played was the last.
     */
    private void onGameEnded(boolean immediately) {
        if (puzzles.size() == 1) {
            onFullGameEnded();
        } else {
            nextPuzzle();
            gameScreen.showBeforeStart(puzzles.size() == roundCount, false, immediately);
        }
    }

    private void commonInit(){

        // The round number is roundCount - puzzles.size() + 1; for example, with 5 rounds and 5
        // puzzles left it is round 1, and with 1 left it is round 5.
        gameScreen.initScreen(activePlayersInRound, players, currentPlayerNum, currentPlayerNum, roundCount - puzzles.size() + 1, roundCount);


        showButtonsRunnable = new Runnable() {
            @Override
            public void run() {
                gameScreen.showButtons();
            }
        };

        nextPuzzleRunnable = new Runnable() {
            @Override
            public void run() {
                if (puzzles.size() > 1)
                    nextPuzzle();
                else onFullGameEnded();
            }
        };

        // Runs when the chosen letters complete the puzzle. The solver banks their round cash (a
        // round cash of 1500 adds 1500 to stored cash), and every other player loses their round
        // cash. Clearing inGame before save makes a restore take the between-puzzles path.
        readyRunnable = new Runnable() {
            @Override
            public void run() {
                lastWinner = currentPlayerNum;
                int cash = getCurrentPlayer().getRoundCash();
                getCurrentPlayer().addToStoredCash(cash);

                gameScreen.showUserAllMoneyChange(getCurrentPlayer().getStoredCash());
                gameScreen.showUserRoundMoneyChange(getCurrentPlayer().getRoundCash());
                gameScreen.setPlayerData(getCurrentPlayer(), currentPlayerNum);
                gameScreen.onUserIsReady(nextPuzzleRunnable, cash);

                for (Player player : players) {
                    if (player == getCurrentPlayer()) continue;
                    player.zeroRoundCash();
                    gameScreen.setPlayerData(player, players.indexOf(player));
                }

                inGame = false;
                save();
            }
        };

        nextPlayerStepRunnable = new Runnable() {
            @Override
            public void run() {
                doBeforeNextPlayerStep();
            }
        };

        // Used after a miss when the player holds a token; the flag is saved before the dialog
        // opens so a restore can reopen it.
        roundEndChooseRunnable = new Runnable() {
            @Override
            public void run() {
                playerBeforeChoose = true;
                save();
                gameScreen.showUseSpinAgainSlotOrPassDialog();
            }
        };

    }//end of commonInit

    /**
     * If no one is left active, the puzzle ends without a winner and all round cash is zeroed.
     * Otherwise the index moves cyclically past players who gave up. For example, with 3 players,
     * current index 2 and player 0 gone, it skips 0 and lands on 1. The spin count and choice flag
     * are then reset for the new player.
     */
    public void doBeforeNextPlayerStep() {
        if(activePlayersInRound.isEmpty()){
            inGame = false;
            for (Player player : players) {
                player.zeroRoundCash();
                gameScreen.setPlayerData(player, players.indexOf(player));
            }
            save();
            gameScreen.onMultiplayerGameRoundEnded(nextPuzzleRunnable);
        }
        else {
            do {
                currentPlayerNum = (currentPlayerNum + 1) % players.size();
            } while (!activePlayersInRound.contains(players.get(currentPlayerNum)));
            playerBeforeChoose = false;
            spinCountInRound = 0;
            save();
            gameScreen.showNextPlayerDialog(getCurrentPlayer());
        }
    }

    @Override
    public void onStartButtonPressed() {
        // Handlers return early when activity is null, so nothing is changed or saved.
        if (activity == null) return;

        inGame = true;
        spinCountInRound = 0;
        lastSpinValue = 0;
        // Resetting lastWinner means that, if nobody solves this puzzle, nextPuzzle rotates the
        // starter instead of repeating the last winner.
        lastWinner = -1;
        save();
        gameScreen.showPuzzle(getCurrentPuzzle());
        gameScreen.showButtons();
    }

    //wheel logic


    @Override
    public void onSpinReady(int wheelPosition) {
        if (activity == null) return;
        spinCountInRound++;
        // Wheel maps the landing position to a value for the wheel type the activity selects, with
        // or without bankrupt.
        int windowValue = Wheel.getValue(activity.getWheelType(), wheelPosition);

        applyWheelValue(windowValue);

    }

    @Override
    public int getFreeSpinSlotCountOfCurrentPlayer() {
        return getCurrentPlayer().getTokenCount();
    }

    // -1: bankrupt, -3: extra spin token, -2: pass, anything else: cash value
    private void applyWheelValue(int windowValue) {
        // Bankrupt wipes only round cash; stored cash from solved puzzles is kept, and the turn
        // passes on after the animation.
        if (windowValue == Wheel.BANKRUPT) {
            getCurrentPlayer().zeroRoundCash();
            save();
            gameScreen.showUserRoundMoneyChange(getCurrentPlayer().getRoundCash());
            gameScreen.onPlayerBankrupt(nextPlayerStepRunnable, getCurrentPlayer(), currentPlayerNum);
        } else if (windowValue == Wheel.TOKEN) {
            getCurrentPlayer().onGotToken();
            save();
            gameScreen.setPlayerData(getCurrentPlayer(), currentPlayerNum);
            gameScreen.onWonSpinAgainSlot(showButtonsRunnable, getCurrentPlayer().getTokenCount());
        } else if (windowValue == Wheel.PASS) {
            // A pass with only one active player has no one to hand the turn to, so that player
            // simply spins again.
            if (activePlayersInRound.size() == 1) gameScreen.showButtons();
            else if (getCurrentPlayer().getTokenCount() > 0) {
                playerBeforeChoose = true;
                save();
                gameScreen.showUseSpinAgainSlotOrPassDialog();
            } else {
                gameScreen.onPlayerPass(nextPlayerStepRunnable);
            }
        } else {
            // The cash value is kept until a consonant is picked; saving it lets a restore reopen
            // the consonant choice.
            lastSpinValue = windowValue;
            save();
            gameScreen.allowUserChooseConsonant(windowValue, chosenConsonants);
        }
    }

    //buying letter
    @Override
    public void onConsonantChosen(int index) {
        if (activity == null) return;
        // The letter is added before the isReady check, so that check counts it.
        chosenConsonants.add(index);

        ArrayList<Integer> indices = getCurrentPuzzle().getIndicesOfCharacter(activity.CONSONANTS[index]);
        int result = indices.size();
        Runnable action;
        // Order of checks: solved, then a hit (same player continues), then the lone player
        // continues, then a token holder chooses, and otherwise the turn passes.
        if (getCurrentPuzzle().isReady(chosenVowels, chosenConsonants)) action = readyRunnable;
        else if (result > 0) {
            action = new Runnable() {
                @Override
                public void run() {
                    if(outOfConsonantsToChoose()) gameScreen.onOutOfConsonants();
                    showButtonsRunnable.run();
                }
            };
        } else if (activePlayersInRound.size() == 1) action = showButtonsRunnable;
        else if (getCurrentPlayer().getTokenCount() > 0) {
            action = roundEndChooseRunnable;
        } else {
            action = nextPlayerStepRunnable;
        }


        // Winnings are occurrences times spin value; for example, 3 hits at 500 give 1500, while a
        // miss gives 0 and no money is added.
        int cash = result * lastSpinValue;
        if (result > 0) {
            getCurrentPlayer().addMoney(cash);
            gameScreen.setPlayerData(getCurrentPlayer(), currentPlayerNum);
            gameScreen.showUserRoundMoneyChange(getCurrentPlayer().getRoundCash());
        }

        // Clearing the value means a restore will not offer the consonant choice again for a spin
        // already used.
        lastSpinValue = 0;
        gameScreen.showCharacter(indices, action, cash);
        save();

    }

    @Override
    public void onVowelBought(int index) {
        if (activity == null) return;
        chosenVowels.add(index);

        ArrayList<Integer> indices = getCurrentPuzzle().getIndicesOfCharacter(activity.VOWELS[index]);

        Runnable action;
        // A vowel never ends the turn: it either completes the puzzle or returns to the buttons.
        if (getCurrentPuzzle().isReady(chosenVowels, chosenConsonants)) action = readyRunnable;
        else action = showButtonsRunnable;

        // The player's vowel purchase is applied through Player.onBuyVowel, and the round cash
        // shown is refreshed from the result.
        getCurrentPlayer().onBuyVowel();
        save();
        gameScreen.showUserRoundMoneyChange(getCurrentPlayer().getRoundCash());
        gameScreen.setPlayerData(getCurrentPlayer(), currentPlayerNum);

        gameScreen.showCharacter(indices, action, 0);
    }


    //guess
    @Override
    public void onPlayerGuessed(String guess) {
        Player player = getCurrentPlayer();

        // On a correct guess the puzzle computes the prize from the player and the letters
        // revealed so far. That prize is banked, and everyone else's round cash is cleared, as in
        // readyRunnable.
        if (getCurrentPuzzle().isGuessRight(guess)) {
            int cash = getCurrentPuzzle().getWonCash(player, chosenVowels, chosenConsonants);
            player.addToStoredCash(cash);

            gameScreen.showUserAllMoneyChange(player.getStoredCash());
            gameScreen.showUserRoundMoneyChange(player.getRoundCash());
            gameScreen.setPlayerData(player, currentPlayerNum);
            for (Player player2 : players) {
                if (player2 == getCurrentPlayer()) continue;

                player2.zeroRoundCash();
                gameScreen.setPlayerData(player2, players.indexOf(player2));
            }

            inGame = false;
            lastWinner = currentPlayerNum;
            save();
            gameScreen.onUserGuessedRight(nextPuzzleRunnable, cash);
        } else {
            // A wrong guess costs the round cash; the turn then continues the same way as after a
            // consonant miss.
            player.zeroRoundCash();
            gameScreen.showUserRoundMoneyChange(player.getRoundCash());
            gameScreen.setPlayerData(player, currentPlayerNum);
            Runnable action;
            if (activePlayersInRound.size() == 1) action = showButtonsRunnable;
            else if (player.getTokenCount() > 0) {
                action = roundEndChooseRunnable;
            } else {
                action = nextPlayerStepRunnable;
            }
            gameScreen.onUserGuessedWrong(action);
            save();
        }
    }

    @Override
    public void onUserHasGivenName(String name) {

    }


    @Override
    public void onPlayerChooseToSpinAgain() {
        // Spending a token keeps the turn; the buttons return after a 250 ms delay.
        playerBeforeChoose = false;
        getCurrentPlayer().onUsedToken();
        gameScreen.setPlayerData(getCurrentPlayer(), currentPlayerNum);
        gameScreen.setSlots(getCurrentPlayer().getTokenCount());
        save();
        handler.postDelayed(showButtonsRunnable, 250L);
    }

    @Override
    public void onPlayerChooseToPass() {
        playerBeforeChoose = false;
        handler.postDelayed(nextPlayerStepRunnable, 250L);
    }

    /**
     * The last winner starts the next puzzle; with no winner the starter rotates, so with 4
     * players a starter of 3 becomes 0.
     */
    private void nextPuzzle() {
        super.onNext();
        if(lastWinner>-1){
            starterPlayerNum = lastWinner;
        }
        else {
            starterPlayerNum = (starterPlayerNum + 1) % players.size();
        }
        currentPlayerNum = starterPlayerNum;
        // Every player, including those who gave up, is active again for the new puzzle.
        activePlayersInRound.clear();
        activePlayersInRound.addAll(players);
        gameScreen.onRestart();
        gameScreen.setActivePlayer(getCurrentPlayer(), currentPlayerNum, null);
        gameScreen.onNextPuzzle(roundCount - puzzles.size() + 1, roundCount);
    }

    private void onFullGameEnded() {
        if (activity == null) return;
        ((MultiplayerGameActivity) activity).onGameEnded();
    }

    @Override
    public void onPlayerGaveUp() {
        // Giving up forfeits round cash and removes the player from this puzzle only;
        // doBeforeNextPlayerStep then ends the puzzle if nobody remains.
        getCurrentPlayer().zeroRoundCash();
        gameScreen.showUserRoundMoneyChange(getCurrentPlayer().getRoundCash());
        gameScreen.setPlayerData(getCurrentPlayer(), currentPlayerNum);
        activePlayersInRound.remove(getCurrentPlayer());
        gameScreen.onPlayerGaveUp(nextPlayerStepRunnable, currentPlayerNum);
    }

    @Override
    public void onNextPlayerDialogClicked() {
        // Once the next player acknowledges the dialog, they become active and their buttons
        // appear.
        gameScreen.setActivePlayer(getCurrentPlayer(), currentPlayerNum, showButtonsRunnable);
    }





    /**
     * Returns the live list, so changes by the caller affect the game state.
     */
    public ArrayList<Player> getActivePlayersInRound() {
        return activePlayersInRound;
    }

    public void setActivePlayersInRound(ArrayList<Player> activePlayersInRound) {
        this.activePlayersInRound = activePlayersInRound;
    }

    public int getLastWinner() {
        return lastWinner;
    }

    public void setLastWinner(int lastWinner) {
        this.lastWinner = lastWinner;
    }

    public boolean isPlayerBeforeChoose() {
        return playerBeforeChoose;
    }

    public void setPlayerBeforeChoose(boolean playerBeforeChoose) {
        this.playerBeforeChoose = playerBeforeChoose;
    }
}//end of class
