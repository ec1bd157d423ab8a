/*
 * Runs one networked session of a multiplayer word-puzzle game on this device, keeping every
 * peer's copy of the turn state in step. Local actions such as spins, letter picks, vowel buys,
 * guesses and giving up update the Player objects, drive gameScreen and clock, then broadcast a
 * step through sendStep; the matching onOpponent methods replay a received step on the same state
 * without sending anything. Turn order comes from currentPlayerNum indexing players, filtered by
 * playersStillOnline (who has not left) and activePlayersInRound (who has not given up this
 * puzzle). The Runnable fields are continuations handed to the screen, clock or handler, so each
 * animation or timer ends by moving on to the next step, while inGame gates which handlers still
 * react.
 */
package miridex.szerencsekerek.online_game;

import java.util.ArrayList;

import miridex.szerencsekerek.logic.game.Game;
import miridex.szerencsekerek.logic.game.Player;
import miridex.szerencsekerek.logic.game.Puzzle;
import miridex.szerencsekerek.logic.game.Wheel;

/**
 * Relies on members inherited from Game, such as players, puzzles, currentPlayerNum,
 * starterPlayerNum, inGame, chosenVowels, chosenConsonants, lastSpinValue, spinCountInRound,
 * handler and gameScreen.
 */
public class OnlineGameManager extends Game {

    /**
     * lastWinner is an index into players of whoever last solved a puzzle, or -1 for none;
     * stepStartingPlayer reads it. roundCount keeps the puzzle total from construction, because
     * puzzles shrinks as the game goes on.
     */
    int lastWinner = -1, roundCount;
    /**
     * fullGameEnded makes onPlayerExited ignore later exits. When noVowelTry is set, a bought
     * vowel that reveals nothing ends the turn.
     */
    boolean fullGameEnded = false, noVowelTry;
    /**
     * activePlayersInRound is kept a subset of playersStillOnline and is refilled from it in
     * nextPuzzle; both hold the same Player instances as players.
     */
    ArrayList<Player> activePlayersInRound, playersStillOnline;
    OnlineGraphicsManager graphicsManager;
    Clock clock;
    /**
     * The Player belonging to this device; isUsersRound compares against it by identity.
     */
    Player user;

    /**
     * Built once in initRunnables, so the same instance can be posted and later cancelled with
     * handler.removeCallbacks, as roundStartRunnable is in onOpponentRoundEnded.
     */
    Runnable
            roundStartRunnable, nextPuzzleRunnable,
            nextPlayerStepRunnable, showButtonsRunnable,
            roundEndChooseRunnable, readyRunnable;

    /**
     * players is filled in the order of onlineGameData.playerNames, so indices received from peers
     * (userIndex, the playerIndex of onPlayerExited) address the same player on every device. All
     * three lists start with the same members.
     */
    public OnlineGameManager(OnlineGameActivity activity, OnlineGameData onlineGameData,  ArrayList<Puzzle> puzzles) {
        super(activity);
        noVowelTry = activity.noVowelTry;
        this.activePlayersInRound = new ArrayList<>();
        this.playersStillOnline = new ArrayList<>();
        this.graphicsManager = new OnlineGraphicsManager(activity);
        this.puzzles = puzzles;
        this.roundCount = puzzles.size();

        this.clock = new Clock(activity,this);
        for (String name : onlineGameData.playerNames) {
            Player newPlayer = new Player(name);
            this.players.add(newPlayer);
            this.playersStillOnline.add(newPlayer);
            this.activePlayersInRound.add(newPlayer);
        }
        this.user = this.players.get(onlineGameData.userIndex);


        initRunnables();

        // The first puzzle starts with player 0; later starters come from stepStartingPlayer.
        this.currentPlayerNum = 0;
        this.starterPlayerNum = 0;

        gameScreen.initScreen(players,players,onlineGameData.userIndex,0, 1,this.roundCount);
        gameScreen.showPuzzle(getCurrentPuzzle());
    }

    /**
     * Shows the pre-start screen and starts the clock in the same (30, true) form nextPuzzle uses
     * before each puzzle; onStartButtonPressed stops it with stopAndHideStart.
     */
    public void start() {
        gameScreen.showBeforeStart(true, false, false);
        clock.start(30, true);
    }

    /**
     * Gives the slot the screen uses for a player; slots shift down when an earlier player leaves,
     * and a player no longer online gets -1.
     */
    private int getOnlinePlayerIndex(Player player) {
        return playersStillOnline.indexOf(player);
    }

    private void initRunnables() {

        roundStartRunnable = new Runnable() { @Override public void run() { onRoundStart(); }};
        nextPuzzleRunnable = new Runnable() {
            @Override
            public void run() {
                // The puzzle count is checked first, so on the last puzzle the game ends with
                // userWon false even if the user is alone. Because onPlayerExited never removes
                // the user, a single remaining online player is always the user, which is why that
                // case passes true.
                if (puzzles.size() <= 1)
                    onFullGameEnded(false);
                else if (playersStillOnline.size() == 1)
                    onFullGameEnded(true);
                else
                    nextPuzzle();
            }
        };
        nextPlayerStepRunnable = new Runnable() { @Override public void run() { doBeforeNextPlayerStep();}};
        showButtonsRunnable = new Runnable() {
            @Override
            public void run() {
                // Gives the same 12 seconds for the next action that onRoundStart gives at the
                // start of a turn.
                clock.start(12);
                gameScreen.showButtons();
            }
        };
        roundEndChooseRunnable = new Runnable() {
            @Override
            public void run() {
                // Gives 10 seconds to decide between spending a spin-again token and passing.
                clock.start(10);
                gameScreen.showUseSpinAgainSlotOrPassDialog();
            }
        };
        readyRunnable = new Runnable() {
            @Override
            public void run() {
                // Runs when letter picks alone complete the puzzle: the current player banks the
                // round cash, for example 1500 round cash on 2000 stored gives 3500, and every
                // other online player loses theirs.
                lastWinner = currentPlayerNum;

                int wonCash = getCurrentPlayer().getRoundCash();

                getCurrentPlayer().addToStoredCash(wonCash);
                gameScreen.setPlayerData(getCurrentPlayer(), getOnlinePlayerIndex(getCurrentPlayer()));

                // For the user the screen receives nextPuzzleRunnable as its continuation; for an
                // opponent the win is announced after 900 ms and the next puzzle is posted after
                // 4400 ms.
                if (isUsersRound()) {
                    clock.stopAndHide();
                    gameScreen.showUserAllMoneyChange(getCurrentPlayer().getStoredCash());
                    gameScreen.showUserRoundMoneyChange(getCurrentPlayer().getRoundCash());
                    gameScreen.onUserIsReady(nextPuzzleRunnable,wonCash);
                }
                else {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            graphicsManager.onReady(getCurrentPlayer().getName());
                        }
                    },900);

                    // The user loses the round cash below.
                    gameScreen.showUserRoundMoneyChange(0);
                    handler.postDelayed(nextPuzzleRunnable,4400);
                }

                for (Player player : playersStillOnline)
                    if (player != getCurrentPlayer()) {
                        player.zeroRoundCash();
                        gameScreen.setPlayerData(player, getOnlinePlayerIndex(player));
                    }
                // Clearing inGame makes onOpponentRoundEnded ignore any step that arrives late for
                // this puzzle.
                inGame = false;
            }
        };
    }

    /**
     * Only the device whose user holds the turn moves it on; the others follow through
     * onOpponentRoundEnded when the ROUND_ENDED step arrives. With nobody left active, the puzzle
     * ends unsolved and everyone's round cash is zeroed; otherwise the next valid player starts,
     * and onRoundStart shows the buttons or an opponent notice.
     */
    public void doBeforeNextPlayerStep() {
        if (getCurrentPlayer() != user)
            return;
        clock.stopAndHide();
        if (activePlayersInRound.isEmpty()) {
            inGame = false;
            for (Player player : playersStillOnline) {
                player.zeroRoundCash();
                gameScreen.setPlayerData(player, getOnlinePlayerIndex(player));
            }
            gameScreen.onMultiplayerGameRoundEnded(nextPuzzleRunnable);
            sendStep(OnlineStepHandler.StepType.ROUND_ENDED, null);
        }
        else {
            incrementCurrentPlayerNum();
            sendStep(OnlineStepHandler.StepType.ROUND_ENDED, null);
            onRoundStart();
        }
    }

    /**
     * Mirrors doBeforeNextPlayerStep for a turn that ended on another device, using the same
     * empty-list test.
     */
    public void onOpponentRoundEnded() {
        if (!inGame)
            return;
        graphicsManager.onRoundEnded();
        if (activePlayersInRound.isEmpty()) {
            inGame = false;
            for (Player player : playersStillOnline) {
                player.zeroRoundCash();
                gameScreen.setPlayerData(player, getOnlinePlayerIndex(player));
            }
            // Drops a round start still pending from an earlier step, so it cannot run after the
            // puzzle has ended.
            handler.removeCallbacks(roundStartRunnable);
            gameScreen.onMultiplayerGameRoundEnded(nextPuzzleRunnable);
        }
        else {
            incrementCurrentPlayerNum();
            handler.postDelayed(roundStartRunnable,250);
        }
    }

    /**
     * playerIndex is an index into players. The online slot is read before removal, because the
     * screen still shows the player there. Exits during a puzzle either end it (nobody active
     * left), hand the turn on (the leaver held it) or keep the current turn; between puzzles they
     * may move the starter and, when the user is left alone, stop the start clock.
     */
    public void onPlayerExited(int playerIndex) {
        if (fullGameEnded)
            return;
        final Player exitedPlayer = players.get(playerIndex);
        int playerIndexOnline = getOnlinePlayerIndex(exitedPlayer);
        if (exitedPlayer == user)
            return;
        this.playersStillOnline.remove(exitedPlayer);
        this.activePlayersInRound.remove(exitedPlayer);

        // Compares indices into players, so removing the player from the lists above does not
        // change the result.
        boolean exitedPlayerWasCurrent = currentPlayerNum == playerIndex;
        if (inGame) {
            if (this.activePlayersInRound.isEmpty()) {
                graphicsManager.onRoundEnded();

                gameScreen.onPlayerExited(exitedPlayer.getName(), playerIndexOnline,null);
                inGame = false;
                for (Player player : playersStillOnline)  {
                    player.zeroRoundCash();
                    gameScreen.setPlayerData(player, getOnlinePlayerIndex(player));
                }
                gameScreen.onMultiplayerGameRoundEnded(nextPuzzleRunnable);
            }
            else if (exitedPlayerWasCurrent) {
                graphicsManager.onRoundEnded();

                incrementCurrentPlayerNum();
                gameScreen.onPlayerExited(exitedPlayer.getName(), playerIndexOnline,roundStartRunnable);
            }
            else {
                // When only the user is left online and holds the turn, the turn clock is stopped;
                // the screen call is the same in both branches.
                if (getCurrentPlayer() == user && playersStillOnline.size() == 1) {
                    clock.stopAndHide();
                    gameScreen.onPlayerExited(exitedPlayer.getName(), playerIndexOnline,null);
                }
                else {
                    gameScreen.onPlayerExited(exitedPlayer.getName(), playerIndexOnline,null); //Previous player stays
                }
            }
        }
        else {
            if (exitedPlayerWasCurrent) {
                // The leaver was set to start the next puzzle, so a new online starter is chosen.
                stepStartingPlayer();
            }
            gameScreen.onPlayerExited(exitedPlayer.getName(), playerIndexOnline, null);
            gameScreen.setActivePlayerOnlyOnUpperLine(getCurrentPlayer(), getOnlinePlayerIndex(getCurrentPlayer()));

            if (playersStillOnline.size() == 1) {
                clock.stopAndHideStart();
            }
        }
    }

    /**
     * Steps cyclically through players, skipping anyone offline or out of this puzzle. Example: 4
     * players, current 3, player 0 offline, so it lands on 1. Callers only reach it with
     * activePlayersInRound non-empty, since the loop needs one valid player to stop; with one
     * valid player it cycles back to that same player.
     */
    private void incrementCurrentPlayerNum() {
        do
            currentPlayerNum = ((currentPlayerNum + 1) % players.size());
        while (isCurrentPlayerInvalid());
    }

    private boolean isCurrentPlayerInvalid() {
        return !playersStillOnline.contains(players.get(currentPlayerNum)) || !activePlayersInRound.contains(players.get(currentPlayerNum));
    }

    /**
     * Three cases: alone online, the clock is simply stopped; several still active, the user loses
     * the turn; otherwise the current player is removed as if giving up, which leaves the list
     * empty when one was active, so the continuation ends the puzzle.
     */
    public void onTimeOver() {
        if (playersStillOnline.size() == 1) {
            clock.stopAndHide();
        }
        else if (activePlayersInRound.size() > 1) {
            gameScreen.onUserRanOutOfTime();
            clock.shakeAndHide(nextPlayerStepRunnable);
        }
        else {
            activePlayersInRound.remove(getCurrentPlayer());
            gameScreen.onUserRanOutOfTimeShowMessage(nextPlayerStepRunnable);
            sendStep(OnlineStepHandler.StepType.GIVE_UP,null);
            clock.shakeAndHide(null);
        }
    }


    /**
     * Applies only when the start clock ran out between puzzles with no progress dialog showing;
     * the game is then marked ended, so exits are ignored, and the activity's exit runs after the
     * shake.
     */
    public void onTimeOverStart() {
        if (getCastedActivity() == null)
            return;
        if (!inGame && !getCastedActivity().isProgressBarVisible() && clock.isStartClockVisible()) { //could be guessing/choosing etc.
            fullGameEnded = true;
            getCastedActivity().showProgressDialog();
            clock.shakeAndHideStart(new Runnable() {
                @Override
                public void run() {
                    if (getCastedActivity() != null)
                        getCastedActivity().onUserExit();
                }
            });
        }
    }

    @Override
    public void onStartButtonPressed() {
        OnlineGameActivity activity = getCastedActivity();
        clock.stopAndHideStart();
        if (activity != null) {
            activity.onNewGame();
            if (playersStillOnline.size() > 1)
                activity.onUserReady();
            else
                onAllPlayersReady();

        }
    }

    /**
     * lastWinner is cleared, so a later stepStartingPlayer call, for example from an exit between
     * puzzles, steps on from starterPlayerNum unless someone wins this puzzle.
     */
    public void onAllPlayersReady() {
        inGame = true; //Go to upper line only once all are ready!
        lastSpinValue = 0;
        lastWinner = -1;
        OnlineGameActivity activity = getCastedActivity();
        if (activity != null)
            activity.onGameStart();

        onRoundStart();
    }

    /**
     * Starts one player's turn: for the user it resets the spin count and gives 12 seconds to act;
     * for an opponent it only shows a notice.
     */
    public void onRoundStart() {
        gameScreen.setActivePlayerOnlyOnUpperLine(getCurrentPlayer(), getOnlinePlayerIndex(getCurrentPlayer()));

        if (isUsersRound()) {
            spinCountInRound = 0;
            clock.start(12);
            gameScreen.showButtons();
        }
        else
            graphicsManager.onRoundStarted(getCurrentPlayer().getName());
    }

    @Override
    public void onSpinStarted() {  //SPIN !
        // Stops the turn clock for the length of the spin.
        clock.stopAndHide();
        sendStep(OnlineStepHandler.StepType.SPIN_START, null);
    }

    public void onOpponentSpinStarted() {
        graphicsManager.onSpinStarted(getCurrentPlayer().getName());
    }

    /**
     * Only the stop position is sent, so every device derives the same value with Wheel.getValue
     * for its own wheel type.
     */
    @Override
    public void onSpinReady(int stopPos) {  //SPIN has ended !
        if (activity == null) return;

        spinCountInRound++;
        int wheelValue = Wheel.getValue(activity.getWheelType(), stopPos);

        sendStep(OnlineStepHandler.StepType.SPIN_READY, String.valueOf(stopPos));
        applyWheelValueToUser(wheelValue);
    }

    /**
     * Bankrupt clears round cash and ends the turn; a token adds one spin-again slot and returns
     * to the buttons. On pass, a sole active player keeps the turn, a token holder chooses with 10
     * seconds, and anyone else passes. Any other value is stored in lastSpinValue and later
     * multiplied by the number of matching letters.
     */
    private void applyWheelValueToUser(int wheelValue) {
        Player playerSpun = getCurrentPlayer();
        if (wheelValue == Wheel.BANKRUPT) { // bankrupt
            playerSpun.zeroRoundCash();
            gameScreen.showUserRoundMoneyChange(playerSpun.getRoundCash());
            gameScreen.onUserBankrupt(nextPlayerStepRunnable);
        }
        else if (wheelValue == Wheel.TOKEN) { // free round
            getCurrentPlayer().onGotToken();
            gameScreen.setPlayerData(playerSpun, getOnlinePlayerIndex(playerSpun));
            gameScreen.onWonSpinAgainSlot(showButtonsRunnable,playerSpun.getTokenCount());
        }
        else if (wheelValue == Wheel.PASS) { // pass
            if (activePlayersInRound.size() == 1)
                gameScreen.showButtons();
            else if (playerSpun.getTokenCount() > 0) {
                clock.start(10);
                gameScreen.showUseSpinAgainSlotOrPassDialog();
            }
            else
                gameScreen.onPlayerPass(nextPlayerStepRunnable);
        }
        else { // any else
            clock.start(20);
            lastSpinValue = wheelValue;
            gameScreen.allowUserChooseConsonant(wheelValue, chosenConsonants);
        }
    }

    /**
     * Unlike the local path, lastSpinValue is set for every outcome. A pass changes nothing here;
     * the turn change arrives later as ROUND_ENDED.
     */
    public void onOpponentSpinReady(int stopPos) {
        if (activity == null) return;
        int wheelValue = Wheel.getValue(activity.getWheelType(), stopPos);
        lastSpinValue = wheelValue;
        Player playerSpun = getCurrentPlayer();

        if (wheelValue == Wheel.BANKRUPT) { // bankrupt
            playerSpun.zeroRoundCash();
            gameScreen.setPlayerData(playerSpun, getOnlinePlayerIndex(playerSpun));
        }
        else if (wheelValue == Wheel.TOKEN) { // free round
            playerSpun.onGotToken();
            gameScreen.setPlayerData(playerSpun, getOnlinePlayerIndex(playerSpun));
        }

        graphicsManager.onSpinEnded(playerSpun.getName(),wheelValue);
    }

    public void onOpponentPlansVowelBuy() {
        graphicsManager.onStartBuyVowel(getCurrentPlayer().getName());
    }

    public void onOpponentPlansGuess() {
        graphicsManager.onStartGuess(getCurrentPlayer().getName());
    }

    public void onOpponentClosedCurrentDialog() {
        graphicsManager.onRoundStarted(getCurrentPlayer().getName());
    }

    @Override
    public void onConsonantChosen(int consonantIndex) { //only if user's round
        if (activity == null) return;
        clock.stopAndHide();
        chosenConsonants.add(consonantIndex);
        ArrayList<Integer> indices = getCurrentPuzzle().getIndicesOfCharacter(activity.CONSONANTS[consonantIndex]);
        int count  = indices.size();

        Player player = getCurrentPlayer();

        // Chosen before any money is added: a completed puzzle leads to readyRunnable; a hit
        // returns to the buttons after a possible out-of-consonants notice; a miss keeps the turn
        // for a sole active player, offers a token holder the choice, and otherwise passes the
        // turn.
        Runnable onReadyForNext =
                getCurrentPuzzle().isReady(chosenVowels,chosenConsonants) ? readyRunnable :
                        count > 0 ?
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        if (outOfConsonantsToChoose())
                                            gameScreen.onOutOfConsonants();
                                        showButtonsRunnable.run();
                                    }
                                }
                                : activePlayersInRound.size() == 1 ? showButtonsRunnable :
                                player.getTokenCount() > 0 ? roundEndChooseRunnable : nextPlayerStepRunnable;

        // Example: a 500 spin and a consonant occurring 3 times gives 1500; a miss gives 0 and no
        // money change.
        int wonMoneyThisTime = lastSpinValue * count;

        if (count > 0) {
            player.addMoney(wonMoneyThisTime);
            gameScreen.setPlayerData(player, getOnlinePlayerIndex(player));
            gameScreen.showUserRoundMoneyChange(player.getRoundCash());
        }

        // Reset so the spin value is spent on exactly one consonant.
        lastSpinValue = 0;
        gameScreen.showCharacter(indices, onReadyForNext,wonMoneyThisTime);

        sendStep(OnlineStepHandler.StepType.CHOOSE_CONSONANT, String.valueOf(consonantIndex));
    }

    /**
     * Applies the same 500 × 3 arithmetic as the local pick but decides no turn change; that
     * arrives as a separate ROUND_ENDED step, apart from the delayed readyRunnable when the picks
     * complete the puzzle.
     */
    public void onOpponentHasChosenConsonant(int consonantIndex) {
        if (activity == null) return;
        chosenConsonants.add(consonantIndex);
        ArrayList<Integer> indices = getCurrentPuzzle().getIndicesOfCharacter(activity.CONSONANTS[consonantIndex]);
        int count  = indices.size();

        Player player = getCurrentPlayer();

        int wonMoneyThisTime = lastSpinValue * count;

        if (count > 0) {
            getCurrentPlayer().addMoney(wonMoneyThisTime);
            if (outOfConsonantsToChoose()) {
                gameScreen.onOutOfConsonants();
            }
            gameScreen.setPlayerData(player, getOnlinePlayerIndex(player));
        }

        lastSpinValue = 0;
        gameScreen.showCharacterWithoutAnim(indices); //doesnt stop user from continuing
        graphicsManager.onConsonantChosen(player.getName(),activity.CONSONANTS[consonantIndex],count);

        if (getCurrentPuzzle().isReady(chosenVowels, chosenConsonants)) {
           handler.postDelayed(readyRunnable, 250);
        }
    }



    @Override
    public void onVowelBought(int vowelIndex) {
        if (activity == null) return;
        clock.stopAndHide();
        chosenVowels.add(vowelIndex);
        ArrayList<Integer> indices = getCurrentPuzzle().getIndicesOfCharacter(activity.VOWELS[vowelIndex]);
        int count  = indices.size();

        // Vowels earn nothing (0 is shown as won). The turn ends only when noVowelTry is set, the
        // vowel is absent and other players are still active; otherwise the user returns to the
        // buttons unless the puzzle is complete.
        Runnable onReadyForNext =
                getCurrentPuzzle().isReady(chosenVowels,chosenConsonants) ? readyRunnable :
                noVowelTry && count <= 0 && activePlayersInRound.size() != 1 ?
                        getCurrentPlayer().getTokenCount() > 0 ? roundEndChooseRunnable : nextPlayerStepRunnable : showButtonsRunnable;
        Player player = getCurrentPlayer();
        // The vowel's cost is charged through onBuyVowel before the new round cash is shown.
        player.onBuyVowel();

        gameScreen.showUserRoundMoneyChange(player.getRoundCash());

        gameScreen.setPlayerData(player, getOnlinePlayerIndex(player)); //money
        gameScreen.showCharacter(indices,onReadyForNext,0);

        sendStep(OnlineStepHandler.StepType.BUY_VOWEL, String.valueOf(vowelIndex));
    }


    /**
     * Mirrors onVowelBought on the opponent's Player; the delayed readyRunnable finishes the
     * puzzle when the vowel completed it.
     */
    public void onOpponentBoughtVowel(int vowelIndex) {
        if (activity == null) return;
        chosenVowels.add(vowelIndex);
        ArrayList<Integer> indices = getCurrentPuzzle().getIndicesOfCharacter(activity.VOWELS[vowelIndex]);

        Player player = getCurrentPlayer();
        player.onBuyVowel();

        gameScreen.setPlayerData(player, getOnlinePlayerIndex(player)); //money
        gameScreen.showCharacterWithoutAnim(indices);

        graphicsManager.onVowelBought(player.getName(),activity.VOWELS[vowelIndex], indices.size());

        if (getCurrentPuzzle().isReady(chosenVowels, chosenConsonants)) {
            handler.postDelayed(readyRunnable, 250);
        }
    }

    /**
     * A right guess banks getWonCash for this player, zeroes everyone else's round cash, records
     * lastWinner and ends the puzzle. A wrong guess loses the round cash and moves on the same way
     * as a missed consonant. The guess text itself is sent, so every device judges it with
     * isGuessRight.
     */
    @Override
    public void onPlayerGuessed(final String guess) {

        clock.stopAndHide();
        Player player = getCurrentPlayer();
        if (getCurrentPuzzle().isGuessRight(guess)) {
            int wonMoney = getCurrentPuzzle().getWonCash(player,chosenVowels,chosenConsonants);
            player.addToStoredCash(wonMoney);
            gameScreen.showUserAllMoneyChange(player.getStoredCash());
            gameScreen.showUserRoundMoneyChange(player.getRoundCash());
            gameScreen.setPlayerData(player, getOnlinePlayerIndex(player));

            for (Player p : playersStillOnline)
                if (p != getCurrentPlayer()) {
                    p.zeroRoundCash();
                    gameScreen.setPlayerData(p, getOnlinePlayerIndex(p));
                }
            inGame = false;
            lastWinner = currentPlayerNum;
            gameScreen.onUserGuessedRight(nextPuzzleRunnable,wonMoney);
        }
        else {
            player.zeroRoundCash();
            gameScreen.showUserRoundMoneyChange(player.getRoundCash());

            gameScreen.setPlayerData(player, getOnlinePlayerIndex(player));

            Runnable next = activePlayersInRound.size() == 1 ? showButtonsRunnable : player.getTokenCount() > 0 ? roundEndChooseRunnable : nextPlayerStepRunnable;
            gameScreen.onUserGuessedWrong(next);
        }

        sendStep(OnlineStepHandler.StepType.GUESS, guess);
    }

    /**
     * A wrong opponent guess only costs that player's round cash; the turn moves when ROUND_ENDED
     * arrives.
     */
    public void onOpponentGuessed(final String guess) {
        Player player = getCurrentPlayer();
        if (getCurrentPuzzle().isGuessRight(guess)) {
            int wonMoney = getCurrentPuzzle().getWonCash(player,chosenVowels,chosenConsonants);
            player.addToStoredCash(wonMoney);
            gameScreen.setPlayerData(player, getOnlinePlayerIndex(player));

            for (Player p : playersStillOnline)
                if (p != getCurrentPlayer()){
                    p.zeroRoundCash();
                    gameScreen.setPlayerData(p, getOnlinePlayerIndex(p));
                }
            // The user is not the current player here, so this shows the user's round cash just
            // zeroed by the loop above.
            gameScreen.showUserRoundMoneyChange(user.getRoundCash());
            inGame = false;
            lastWinner = currentPlayerNum;
            graphicsManager.onGoodGuess(player.getName());
            gameScreen.onOpponentGuessedRight(nextPuzzleRunnable);
        }
        else {
            player.zeroRoundCash();
            gameScreen.setPlayerData(player, getOnlinePlayerIndex(player));
            graphicsManager.onBadGuess(player.getName(),puzzles.get(0).splitGuessToPattern(guess));
        }
    }

    /**
     * Spends one token and returns to the buttons after 250 ms.
     */
    @Override
    public void onPlayerChooseToSpinAgain() {

        getCurrentPlayer().onUsedToken();
        gameScreen.setPlayerData(getCurrentPlayer(), getOnlinePlayerIndex(getCurrentPlayer()));
        gameScreen.setSlots(getCurrentPlayer().getTokenCount());

        sendStep(OnlineStepHandler.StepType.USED_TOKEN, null);

        handler.postDelayed(showButtonsRunnable, 250);
    }

    public void onOpponentChooseToSpinAgain() {
        getCurrentPlayer().onUsedToken();
        gameScreen.setPlayerData(getCurrentPlayer(), getOnlinePlayerIndex(getCurrentPlayer()));
        graphicsManager.onFreeRoundTokenUsed(getCurrentPlayer().getName());
    }



    /**
     * The turn moves on 250 ms later through doBeforeNextPlayerStep.
     */
    @Override
    public void onPlayerChooseToPass() {
        clock.stopAndHide();
        handler.postDelayed(nextPlayerStepRunnable, 250);
    }


    /**
     * Leaving activePlayersInRound makes incrementCurrentPlayerNum skip this player until the next
     * puzzle; if nobody active remains, the continuation ends the puzzle.
     */
    @Override
    public void onPlayerGaveUp() {
        clock.stopAndHide();
        Player player = getCurrentPlayer();
        player.zeroRoundCash();
        activePlayersInRound.remove(player);


        gameScreen.showUserRoundMoneyChange(player.getRoundCash());
        gameScreen.setPlayerData(getCurrentPlayer(), getOnlinePlayerIndex(player));
        gameScreen.onPlayerGaveUp(nextPlayerStepRunnable, getOnlinePlayerIndex(player));

        sendStep(OnlineStepHandler.StepType.GIVE_UP, null);
    }

    public void onOpponentGaveUp() {
        Player player = getCurrentPlayer();
        player.zeroRoundCash();
        activePlayersInRound.remove(player);
        gameScreen.setPlayerData(getCurrentPlayer(), getOnlinePlayerIndex(player));
        graphicsManager.onGiveUp(player.getName());
        gameScreen.setOpponentInactive(getOnlinePlayerIndex(player));
    }

    // The last winner starts the next round if still online, otherwise the next online player does
    private void stepStartingPlayer() {
        // Example with 3 players: lastWinner 2 but player 2 offline gives starter 0 if player 0 is
        // online. Without a winner the do-while always advances at least once, so starter 0
        // becomes 1.
        if (lastWinner > -1) {
            this.starterPlayerNum = lastWinner;
            while (!this.playersStillOnline.contains(players.get(starterPlayerNum)))
                starterPlayerNum = (starterPlayerNum + 1) % players.size();
        }
        else {
            do
                this.starterPlayerNum = (this.starterPlayerNum + 1) % players.size();
            while (!this.playersStillOnline.contains(players.get(starterPlayerNum)));
        }
        this.currentPlayerNum = starterPlayerNum;
    }

    @Override
    public void onUserHasGivenName(String name) {
    }

    /**
     * Refills activePlayersInRound from the online players and restarts the pre-start clock. The
     * round shown is roundCount minus puzzles left plus one; with 5 puzzles and 3 left that is
     * round 3.
     */
    private void nextPuzzle() {
        super.onNext();
        inGame = false;
        stepStartingPlayer();
        activePlayersInRound.clear();
        activePlayersInRound.addAll(playersStillOnline);
        spinCountInRound = 0;

        gameScreen.onRestart();
        graphicsManager.onNewRound();
        gameScreen.setActivePlayerOnlyOnUpperLine(getCurrentPlayer(), getOnlinePlayerIndex(getCurrentPlayer()));
        clock.start(30,true); // before start
        gameScreen.onNextPuzzle(roundCount - puzzles.size() + 1, roundCount);
        gameScreen.showPuzzle(getCurrentPuzzle());

    }

    private void onFullGameEnded(boolean userWon) {
        fullGameEnded = true;
        graphicsManager.onRoundEnded();
        OnlineGameActivity activity = getCastedActivity();
        if (activity != null) {
            // The last argument is the negation of userWon.
            activity.onGameEnded(playersStillOnline,this.user,!userWon);
        }
    }

    /**
     * Nothing is sent when the user is the only player still online.
     */
    private void sendStep(OnlineStepHandler.StepType type, String content) {
        OnlineGameActivity activity = getCastedActivity();
        if (activity != null && playersStillOnline.size() > 1)
            activity.sendStep(type, content);
    }

    private OnlineGameActivity getCastedActivity() {
        if (activity != null) return (OnlineGameActivity) activity;
        else return null;
    }

    @Override
    public int getFreeSpinSlotCountOfCurrentPlayer() {
        return getCurrentPlayer().getTokenCount();
    }

    /**
     * Vowel buying gets 20 seconds, guessing 35, and closing either window leaves 10; each change
     * is also sent, so the other devices can follow which window is open.
     */
    @Override
    public void onVowelWindowOpen() {
        clock.start(20);
        sendStep(OnlineStepHandler.StepType.BUY_VOWEL_WINDOW_OPEN,null);
    }

    @Override
    public void onGuessWindowOpen() {
        clock.start(35);
        sendStep(OnlineStepHandler.StepType.GUESS_WINDOW_OPEN,null);
    }

    @Override
    public void onVowelWindowExit() {
        clock.start(10);
        sendStep(OnlineStepHandler.StepType.WINDOW_CLOSED,null);
    }

    @Override
    public void onGuessWindowExit() {
        clock.start(10);
        sendStep(OnlineStepHandler.StepType.WINDOW_CLOSED,null);
    }

    private boolean isUsersRound() {
        return getCurrentPlayer() == user;
    }
}
