/*
 * Connects the game logic to the game screen's widgets, in both directions. The wheel, puzzle
 * board, button bar, letter dialogs and multiplayer panel all report user actions to this object,
 * which forwards them to the GraphicEventListener. The logic then calls back into the show and on
 * methods here, usually passing a Runnable that runs once the matching sound, message or delay
 * ends. screenState is the shared gate: showButtons opens it at BEFORE_SPIN, each button click
 * moves it to a busy state, and clicks are ignored until it returns to BEFORE_SPIN.
 * multiplayerManager exists only in multiplayer games, so every method that uses it must be called
 * only in that mode.
 */
package miridex.szerencsekerek.graphics;

import android.animation.LayoutTransition;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;
import java.util.Locale;

import miridex.szerencsekerek.R;
import miridex.szerencsekerek.logic.CustomActivity;
import miridex.szerencsekerek.logic.GameActivity;
import miridex.szerencsekerek.logic.game.Player;
import miridex.szerencsekerek.logic.game.Puzzle;
import miridex.szerencsekerek.result.Results;
import miridex.szerencsekerek.sound.SoundType;
import miridex.szerencsekerek.util.CustomTitle;

public class GameScreen
        implements WheelGraphic.WheelListener,
        ButtonHandler.ButtonListener, ConsonantChooserDialog.ConsonantChooserListener,
        VowelBuyerDialog.VowelBuyListener, SolutionGuessDialog.GuessListener,
        BeforeStartLayout.StartButtonListener, PuzzleBoard.PuzzleBoardListener,
        MultiplayerManager.MultiplayerListener {

    /**
     * Decides whether button clicks are acted on. Only BEFORE_SPIN lets onButtonClicked proceed,
     * and the other states mark a dialog, the wheel or a pending animation as in progress. It
     * starts as BEFORE_GAME.
     */
    State screenState;

    WheelGraphic wheelGraphic;
    PuzzleBoard puzzleBoard;
    BeforeStartLayout beforeStartLayout;
    ButtonHandler buttonHandler;
    ConsonantChooserDialog consonantChooserDialog;
    VowelBuyerDialog vowelBuyerDialog;
    SolutionGuessDialog solutionGuessDialog;
    MessageManager messageManager;
    /**
     * Stays null unless the activity reports multiplayer at construction. Methods that call it
     * unconditionally, such as the multiplayer initScreen, onUserRanOutOfTime, setSlots and
     * setActivePlayer, therefore need a multiplayer activity.
     */
    MultiplayerManager multiplayerManager;
    DataViewManager dataViewManager;

    CustomActivity activity;
    CardView letterCard;
    View noMoreConsonantsView;
    /**
     * Receives every user decision and is also asked for the game data the widgets need: chosen
     * consonants and vowels, remaining characters, and whether a vowel can be bought.
     */
    GraphicEventListener eventListener;
    /**
     * Taken from the activity and used to run continuation Runnables after fixed delays, so their
     * timing does not depend on when a message ends.
     */
    Handler handler;

    public enum State {
        BEFORE_GAME,
        NOT_ACTIVE,
        BEFORE_SPIN,
        SPINNING,
        GUESSING,
        CHOOSING_CONSONANT,
        BUYING_VOWEL
    }

    /**
     * The multiplayer manager must exist before loadElements runs.
     */
    public GameScreen(final CustomActivity activity, GraphicEventListener eventListener) {
        this.activity = activity;
        this.eventListener = eventListener;
        this.handler = activity.getHandler();

        screenState = State.BEFORE_GAME;

        if (activity.isMultiplayer()) {
            multiplayerManager = new MultiplayerManager(activity, this);
        }

        loadElements(activity);
    }

    /**
     * Every interactive widget receives this object as its listener. The letter card is scaled to
     * zero and the no-more-consonants view is made transparent, so both start invisible and can be
     * animated in later.
     */
    private void loadElements(CustomActivity activity) {
        ConstraintLayout userDataLayout = activity.findViewById(R.id.userDataLayout);

        // Set float animation if values have changed
        LayoutTransition transition = userDataLayout.getLayoutTransition();
        // Turning on CHANGING makes size and position changes of existing children animate, not
        // just children being added or removed.
        transition.enableTransitionType(LayoutTransition.CHANGING);
        userDataLayout.setLayoutTransition(transition);

        wheelGraphic = new WheelGraphic(activity, this);
        puzzleBoard = new PuzzleBoard(activity, this);
        beforeStartLayout = new BeforeStartLayout(activity, this);

        buttonHandler = new ButtonHandler(activity, this);
        consonantChooserDialog = new ConsonantChooserDialog(activity, this);
        vowelBuyerDialog = new VowelBuyerDialog(activity, this);
        solutionGuessDialog = new SolutionGuessDialog(activity, this);

        messageManager = new MessageManager(activity);
        dataViewManager = new DataViewManager(activity);

        letterCard = activity.findViewById(R.id.letterCard);
        letterCard.setScaleX(0);
        letterCard.setScaleY(0);

        noMoreConsonantsView = activity.findViewById(R.id.noMoreConsonants);
        noMoreConsonantsView.setAlpha(0);
    }

    /**
     * Single-player setup: fills in the round counter and both money fields, with round cash as
     * the current-round value and allCash as the stored total.
     */
    public void initScreen(int cash, int allCash, int round, int totalRoundCount) {
        dataViewManager.initRoundCount(totalRoundCount, round);
        dataViewManager.initStoredUserMoney(allCash);
        dataViewManager.initCurrentRoundUserMoney(cash);
    }
    /**
     * Multiplayer setup. The money fields come from the player at activeIndex, and the multiplayer
     * panel is built from the full list. Any player missing from playersLeft is then greyed out by
     * its position in players. For example, players [A, B, C] with playersLeft [A, C] marks index
     * 1 inactive.
     */
    public void initScreen(ArrayList<Player> playersLeft,
                           ArrayList<Player> players, int activeIndex, int index,
                           int round, int totalRoundCount) {
        Player activePlayer = players.get(activeIndex);
        initScreen(activePlayer.getRoundCash(), activePlayer.getStoredCash(), round, totalRoundCount);
        dataViewManager.setCurrentPlayerName(activePlayer.getName());

        multiplayerManager.setActivePlayerSpinSlots(activePlayer.getTokenCount());
        multiplayerManager.initPlayers(players, index);

        for (Player player : players) {
            if (!playersLeft.contains(player)) {
                multiplayerManager.onPlayerGetInactive(players.indexOf(player));
            }
        }
    }
    /**
     * The player's panel entry is removed before the message appears, and afterExit runs when the
     * message ends.
     */
    public void onPlayerExited(String exiterName, int index, Runnable afterExit) {
        if (activity == null) return;
        multiplayerManager.removePlayer(index);
        String message = String.format(Locale.getDefault(),
                activity.getResources().getString(R.string.playerExited),
                exiterName);
        messageManager.showNegativeMessage(message, afterExit);
    }
    /**
     * Closes any input the user still has open, one check at a time. Typed guess letters are
     * cleared from the board before the guess dialog is cancelled, and prize labels are hidden
     * along with the consonant chooser. screenState is left unchanged here.
     */
    public void onUserRanOutOfTime() {
        // Final setup for user
        buttonHandler.setInactive();
        if (vowelBuyerDialog.isActive()) {
            vowelBuyerDialog.cancel();
        }
        if (solutionGuessDialog.isActive()) {
            puzzleBoard.removeAllGuesses();
            solutionGuessDialog.cancel();
        }
        if (wheelGraphic.isShownNotSpinning()) {
            wheelGraphic.hide(null);
        }
        if (consonantChooserDialog.active) {
            consonantChooserDialog.cancel();
            puzzleBoard.hideShownPrizes();
        }
        multiplayerManager.onUserOutOfTime();
    }
    /**
     * Performs the same cleanup as onUserRanOutOfTime, then shows the timeout message. onEnd runs
     * only after that message finishes.
     */
    public void onUserRanOutOfTimeShowMessage(Runnable onEnd) {
        if (activity == null) return;
        onUserRanOutOfTime();
        String ranOutOfTimeText = activity.getResources().getString(R.string.youRanOutOfTime);
        messageManager.showNegativeMessage(ranOutOfTimeText, onEnd);
    }

    /**
     * Hides the out-of-consonants notice first, so it never stays visible over the start layout.
     * The first game and later games use different layout variants.
     */
    public void showBeforeStart(boolean isFirstGame, boolean showPuzzle, boolean showAd) {
        setViewVisibility(noMoreConsonantsView, View.GONE);
        if (isFirstGame) {
            beforeStartLayout.showForNewGame(showPuzzle);
        } else {
            beforeStartLayout.showForNextGame(showPuzzle, showAd);
        }
    }

    @Override
    public void onStartButtonClicked() {
        eventListener.onStartButtonPressed();
    }

    public void showPuzzle(Puzzle puzzle) {
        puzzleBoard.showPuzzle(puzzle);
    }

    /**
     * Fades the notice from the zero alpha set in loadElements up to full over 250 ms.
     */
    public void onOutOfConsonants() {
            noMoreConsonantsView.setVisibility(View.VISIBLE);
            noMoreConsonantsView.animate().alpha(1f).setDuration(250);
    }

    /**
     * Shows the notice at full alpha at once, for restoring a screen state that needs no
     * animation.
     */
    public void onOutOfConsonantsNoAnim() {
        noMoreConsonantsView.setVisibility(View.VISIBLE);
        noMoreConsonantsView.setAlpha(1f);
    }

    /**
     * Opens the turn to button input. A consonant can still be chosen while the number already
     * chosen is below the activity's CONSONANT_COUNT. Once that limit is reached, the
     * out-of-consonants view is hidden here and the false flag goes to buttonHandler.setActive.
     * The guess grid is preloaded with the remaining characters so the dialog is ready when the
     * GUESS button opens it.
     */
    public void showButtons() {
        if (activity == null) return;
        screenState = State.BEFORE_SPIN;

        boolean canChooseConsonant = eventListener.getChosenConsonants().size() <
                activity.CONSONANT_COUNT;

        if (!canChooseConsonant) {
            setViewVisibility(noMoreConsonantsView, View.GONE);
        }

        buttonHandler.setActive(canChooseConsonant,
                eventListener.canCurrentPlayerBuyVowel());
        solutionGuessDialog.preloadGrid(eventListener.getRemainingCharacters());
    }

    @Override
    public void onSpinReady(final int wheelPosition) {
        // Blocks button input while the wheel pulses and hides; the listener only hears of the
        // position once the hide animation ends.
        screenState = State.NOT_ACTIVE;

        wheelGraphic.pulseAndHide(new Runnable() {
            @Override
            public void run() {
                eventListener.onSpinReady(wheelPosition);
            }
        });
    }

    /**
     * The prize from the spin is shown on the board while the chooser is open. onConsonantChosen
     * or a timeout hides it again.
     */
    public void allowUserChooseConsonant(int prize, ArrayList<Integer> chosenConsonants) {
        screenState = State.CHOOSING_CONSONANT;
        puzzleBoard.showPrize(prize);
        consonantChooserDialog.show(chosenConsonants);
    }

    @Override
    public void onSpinStarted() {
        eventListener.onSpinStarted();
    }

    @Override
    public int getSpinCountInRound() {
        return eventListener.getSpinCountInRound();
    }

    @Override
    public int getFreeSpinSlotCountOfPlayer() {
        return eventListener.getFreeSpinSlotCountOfCurrentPlayer();
    }

    /**
     * Every branch sets screenState before doing anything else, so a second tap during the same
     * turn hits the guard below and is dropped.
     */
    @Override
    public void onButtonClicked(ButtonType button) {
        if (activity == null) return;

        if (screenState != State.BEFORE_SPIN) {
            // Get out of guessing, while waiting for spin, etc...
            return;
        }

        switch (button) {
            // The guess dialog receives the same remaining characters that showButtons preloaded.
            // The board then prepares the slot for the first typed letter.
            case GUESS:
                screenState = State.GUESSING;
                activity.playSound(SoundType.THUD);
                eventListener.onGuessWindowOpen();
                solutionGuessDialog.show(eventListener.getRemainingCharacters());
                puzzleBoard.anticipateNextGuess();
                break;
            case SPIN:
                // Only shows the wheel. The spin itself is reported later through onSpinStarted
                // and onSpinReady.
                screenState = State.SPINNING;
                wheelGraphic.show();
                break;
            case GIVE_UP:
                // No more click on screen...
                screenState = State.NOT_ACTIVE;
                eventListener.onPlayerGaveUp();
                break;
            case BUY_VOWEL:
                // Already-bought vowels are passed in so the dialog can tell them apart from ones
                // still available.
                screenState = State.BUYING_VOWEL;
                eventListener.onVowelWindowOpen();
                activity.playSound(SoundType.THUD);
                vowelBuyerDialog.show(eventListener.getChosenVowels());
                break;
        }
    }

    /**
     * The message is given no callback. onFinish runs after a fixed 2500 ms while the full
     * solution stays revealed on the board.
     */
    public void onUserGaveUp(final Runnable onFinish) {
        if (activity == null) return;

        activity.playSound(SoundType.GIVE_UP);
        puzzleBoard.showSolution();

        String message = activity.getResources().getString(R.string.youGaveUpTheRound);
        messageManager.showNegativeMessage(message, null);
        handler.postDelayed(onFinish, 2500);
    }
    /**
     * Multiplayer variant: it greys out the player who gave up, does not reveal the solution, and
     * chains onFinish to the end of the message.
     */
    public void onPlayerGaveUp(final Runnable onFinish, int gaveUpPlayerIndex) {
        if (activity == null) return;

        activity.playSound(SoundType.GIVE_UP);
        multiplayerManager.onPlayerGetInactive(gaveUpPlayerIndex);
        String message = activity.getResources().getString(R.string.youGaveUpTheRound);
        messageManager.showNegativeMessage(message, onFinish);
    }
    public void setOpponentInactive(int inactivePlayerIndex) {
        multiplayerManager.onPlayerGetInactive(inactivePlayerIndex);
    }

    /**
     * Returns true when the back press was used to close something, checked in order: vowel
     * dialog, guess dialog, then a visible but idle wheel. Closing the wheel calls showButtons
     * afterwards, which puts screenState back to BEFORE_SPIN. Returns false when nothing was open,
     * leaving the press to the caller.
     */
    public boolean onBackPressed() {
        if (vowelBuyerDialog.isActive()) {
            vowelBuyerDialog.onBackPressed();
            return true;
        }
        if (solutionGuessDialog.isActive()) {
            // Typed guess letters are removed from the board before the dialog goes inactive and
            // hides.
            puzzleBoard.removeAllGuesses();
            solutionGuessDialog.setInactive();
            solutionGuessDialog.hide();
            return true;
        }
        if (wheelGraphic.isShownNotSpinning()) {
            wheelGraphic.hide(new Runnable() {
                @Override
                public void run() {
                    showButtons();
                }
            });
            return true;
        }
        return false;
    }

    @Override
    public void onConsonantChosen(int index) {
        puzzleBoard.hideShownPrizes();
        eventListener.onConsonantChosen(index);
    }

    /**
     * Acts only while screenState is GUESSING. A call that comes after onGuessReady has set
     * NOT_ACTIVE therefore leaves the state and the buttons unchanged. When it does act, it
     * re-enables the buttons with the same consonant-limit check that showButtons uses.
     */
    @Override
    public void onExitedGuessDialog() {
        if (activity == null) return;

        if (screenState == State.GUESSING) {
            eventListener.onGuessWindowExit();
            screenState = State.BEFORE_SPIN;

            puzzleBoard.onExitedGuess();

            boolean canChooseConsonant = eventListener.getChosenConsonants().size() <
                    activity.CONSONANT_COUNT;

            buttonHandler.setActive(canChooseConsonant, eventListener.canCurrentPlayerBuyVowel());
        }
    }

    /**
     * An empty position list means the letter is absent: a failure message is shown and afterAnim
     * runs when it ends. wonPoints equal to 0 selects the vowel sound; any other value
     * selects the consonant sound.
     */
    public void showCharacter(ArrayList<Integer> letterPositions,
                              final Runnable afterAnim, int wonPoints) {
        if (activity == null) return;
        int count = letterPositions.size();
        if (count == 0) {
            // Letter not found
            activity.playSound(SoundType.LETTER_NOT_PRESENT);
            String failText = activity.getResources().getString(R.string.guessWrong);
            messageManager.showNegativeMessage(failText, afterAnim);
        } else {
            activity.playSound(
                    wonPoints == 0 ? SoundType.VOWEL_PRESENT : SoundType.CONSONANT_PRESENT);

            // Each position is revealed on its own. The total count then goes to the message,
            // which can report how many matched alongside wonPoints.
            for (int pos : letterPositions) {
                puzzleBoard.showCharacter(pos);
            }
            messageManager.showGoodGuess(count, wonPoints, afterAnim);
        }
    }
    /**
     * Reveals positions without sound or message, for rebuilding the board state.
     */
    public void showCharacterWithoutAnim(ArrayList<Integer> letterPositions) {
        for (int pos : letterPositions) {
            puzzleBoard.showCharacter(pos);
        }
    }

    public void showUserRoundMoneyChange(int valueChange) {
        dataViewManager.changeCurrentRoundUserMoney(valueChange);
    }

    public void showUserAllMoneyChange(int valueChange) {
        dataViewManager.changeStoredUserMoney(valueChange);
    }

    @Override
    public void onVowelBought(int index) {
        // Blocks input until the logic reveals the vowel and calls showButtons again.
        screenState = State.NOT_ACTIVE;
        eventListener.onVowelBought(index);
    }

    /**
     * Returns to BEFORE_SPIN and rebuilds the buttons. The vowel flag is passed as true directly,
     * without asking canCurrentPlayerBuyVowel as showButtons does.
     */
    @Override
    public void onVowelDialogCancelled() {
        if (activity == null) return;
        screenState = State.BEFORE_SPIN;
        eventListener.onVowelWindowExit();
        boolean canChooseConsonant = eventListener.getChosenConsonants().size() <
                activity.CONSONANT_COUNT;
        buttonHandler.setActive(canChooseConsonant, true);
    }

    @Override
    public void onUserStepBack() {
        if (puzzleBoard.isNoneGuessed()) {
            solutionGuessDialog.setInactive();
            solutionGuessDialog.hide();
        } else {
            puzzleBoard.removeLastGuess();
        }
    }

    @Override
    public void onUserGuessed(String guess) {
        puzzleBoard.showGuess(guess);
    }

    /**
     * The dialog is deactivated and hidden, and NOT_ACTIVE is set before the logic is told, so no
     * buttons respond while the guess is checked.
     */
    @Override
    public void onGuessReady(String guess) {
        screenState = State.NOT_ACTIVE;
        solutionGuessDialog.setInactive();
        solutionGuessDialog.hide();
        eventListener.onPlayerGuessed(guess);
    }

    /**
     * The score is formatted into the localized message, and afterAnim is chained to the end of
     * the long positive message.
     */
    public void onUserGuessedRight(final Runnable afterAnim, int score) {
        if (activity == null) return;

        activity.playSound(SoundType.GOOD_SOLUTION);
        String message = String.format(Locale.getDefault(),
                activity.getResources().getString(R.string.goodGuess), score);
        messageManager.showLongPositiveMessage(message, afterAnim);
    }
    public void onUserIsReady(final Runnable afterAnim, int score) {
        if (activity == null) return;

        activity.playSound(SoundType.GOOD_SOLUTION);
        String message = String.format(Locale.getDefault(),
                activity.getResources().getString(R.string.youAreReady), score);
        messageManager.showLongPositiveMessage(message, afterAnim);
    }
    /**
     * Typed letters are cleared only after the message has started, so the board returns to its
     * hidden state behind it.
     */
    public void onUserGuessedWrong(final Runnable afterAnim) {
        if (activity == null) return;

        activity.playSound(SoundType.WRONG_SOLUTION);
        String message = activity.getResources().getString(R.string.wrongSolution);
        messageManager.showNegativeMessage(message, afterAnim);
        puzzleBoard.removeAllGuesses();
    }
    /**
     * The message is given no callback. afterAnim runs after a fixed 2500 ms, as in onUserGaveUp.
     */
    public void onUserBankrupt(final Runnable afterAnim) {
        if (activity == null) return;

        activity.playSound(SoundType.BANKRUPT);
        String message = activity.getResources().getString(R.string.youAreBankrupt);
        messageManager.showNegativeMessage(message, null);
        handler.postDelayed(afterAnim, 2500);
    }

    /**
     * Reveals the whole solution. afterAnim runs after 3500 ms, longer than the other fixed
     * delays, and no message is shown.
     */
    public void onOpponentGuessedRight(final Runnable afterAnim) {
        if (activity == null) return;

        activity.playSound(SoundType.GOOD_SOLUTION);
        puzzleBoard.showSolution();
        handler.postDelayed(afterAnim, 3500);
    }

    public void showUseSpinAgainSlotOrPassDialog() {
        if (activity == null) return;

        activity.playSound(SoundType.DIALOG_APPEAR);
        multiplayerManager.showSpinAgainOrPassDialog();
    }
    /**
     * The new slot count is pushed to the multiplayer panel right after the animation starts, not
     * when afterAnim runs.
     */
    public void onWonSpinAgainSlot(final Runnable afterAnim, int slotCount) {
        if (activity == null) return;

        activity.playSound(SoundType.FREE_SPIN);
        messageManager.showNewSpinSlot(afterAnim);
        setSlots(slotCount);
    }
    /**
     * The bankrupt player's panel text is refreshed before the message appears, and their name is
     * inserted into it.
     */
    public void onPlayerBankrupt(final Runnable afterAnim, Player player, int index) {
        if (activity == null) return;

        activity.playSound(SoundType.BANKRUPT);
        multiplayerManager.reloadPlayerText(index, player);
        String message = String.format(Locale.getDefault(),
                activity.getResources().getString(R.string.someoneIsBankrupt), player.getName());
        messageManager.showNegativeMessage(message, afterAnim);
    }
    /**
     * Reveals the solution and shows the all-players message with no callback. afterAnim runs
     * after 2500 ms.
     */
    public void onMultiplayerGameRoundEnded(final Runnable afterAnim) {
        if (activity == null) return;

        activity.playSound(SoundType.BANKRUPT);
        puzzleBoard.showSolution();
        String allPlayersHaveFallen = activity.getResources().getString(R.string.allPlayersFell);
        messageManager.showNegativeMessage(allPlayersHaveFallen, null);
        handler.postDelayed(afterAnim, 2500);
    }
    public void onPlayerPass(final Runnable afterAnim) {
        if (activity == null) return;

        activity.playSound(SoundType.PASS);
        String passText = activity.getResources().getString(R.string.pass);
        messageManager.showNegativeMessage(passText, afterAnim);
    }

    /**
     * Multiplayer only, because it goes straight to the multiplayer manager.
     */
    public void onRestart() {
        multiplayerManager.onNewRound();
    }
    @Override
    public void onSpinAgain() {
        if (activity == null) return;

        activity.playSound(SoundType.FREE_SPIN_USE);
        eventListener.onPlayerChooseToSpinAgain();
    }
    public void setSlots(int slots) {
        multiplayerManager.setActivePlayerSpinSlots(slots);
    }

    @Override
    public void onPass() {
        eventListener.onPlayerChooseToPass();
    }
    /**
     * Only the player's name is passed to the dialog. Its click comes back through
     * onNextPlayerDialogClicked.
     */
    public void showNextPlayerDialog(Player player) {
        if (activity == null) return;

        activity.playSound(SoundType.NOTI);
        multiplayerManager.showNextPlayerDialog(player.getName());
    }

    @Override
    public void onNextPlayerDialogClicked() {
        if (activity == null) return;
        activity.playSound(SoundType.CLICK);
        eventListener.onNextPlayerDialogClicked();
    }

    public void setPlayerData(Player player, int index) {
        multiplayerManager.reloadPlayerText(index, player);
    }
    /**
     * Switches the panel highlight and updates the name and both money fields to the new player's
     * values. afterLowerAnim may be null. When given, it runs 125 ms later, not when the field
     * animations finish.
     */
    public void setActivePlayer(Player player, int index,
                                @Nullable final Runnable afterLowerAnim) {
        multiplayerManager.onNextPlayer(index, player, true);

        dataViewManager.changeCurrentPlayerName(player.getName());
        dataViewManager.changeStoredUserMoney(player.getStoredCash());
        dataViewManager.changeCurrentRoundUserMoney(player.getRoundCash());
        if (afterLowerAnim != null) {
            handler.postDelayed(afterLowerAnim, 125);
        }
    }
    /**
     * Passes false, so only the multiplayer panel changes and the name and money fields stay as
     * they are.
     */
    public void setActivePlayerOnlyOnUpperLine(Player player, int index) {
        multiplayerManager.onNextPlayer(index, player, false);
    }

    /**
     * Does nothing if the activity is already finishing. The dialog is registered as the
     * activity's current dialog before showing, and that reference is cleared on dismiss. Both OK
     * and any other dismissal end the activity. The dismiss path checks isFinishing first, so
     * finish is not requested twice.
     */
    public void onGameEndedNoRecord(int score) {
        if (activity == null || activity.isFinishing()) return;
        String message = String.format(Locale.getDefault(),
                activity.getResources().getString(R.string.gameEndedNoRecord), score);

        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(activity, R.style.AlertDialogTheme));
        builder.setCustomTitle(CustomTitle.getCustomDialogTitleWithIcon(activity,
                R.string.gameEnd, 20, "\uf11e"))
                .setMessage(message)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (!activity.isFinishing()) {
                            activity.setCurrentDialog(null);
                            activity.finish();
                        }
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                });
        AlertDialog dialog = builder.create();
        activity.setCurrentDialog(dialog);
        dialog.show();
    }
    /**
     * recordIndex is zero-based, so it is shown plus one: index 0 reads as place 1. A name already
     * on the table, if any, is pre-filled. The dialog cannot be cancelled, so OK is the only way
     * out. Dismissing it only clears the current-dialog reference and leaves the next step to
     * onUserHasGivenName.
     */
    public void onGameEndedWithRecord(final int recordIndex, int score,
                                      @Nullable String userNameOnTable) {
        if (activity == null || activity.isFinishing()) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(activity, R.style.AlertDialogTheme));

        final View layout = LayoutInflater.from(activity).inflate(
                R.layout.new_record_dialog_layout, null);
        final TextView description = layout.findViewById(R.id.newRecordDescription);
        final EditText userNameEditText = layout.findViewById(R.id.userNameEditText);
        if (userNameOnTable != null) {
            userNameEditText.setText(userNameOnTable);
        }
        String message = String.format(Locale.getDefault(),
                activity.getResources().getString(R.string.gameEndedWithRecord), score, recordIndex+1);
        description.setText(message);

        builder.setCustomTitle(CustomTitle.getCustomDialogTitleWithIcon(activity,
                R.string.gameEnd, 20, "\uf11e"))
                .setView(layout)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (!activity.isFinishing()) activity.setCurrentDialog(null);
                    }
                }).setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty name becomes "?", and a longer one is cut to its first 12
                        // characters. For example, a 15-character entry keeps characters 0 to 11.
                        String userName = userNameEditText.getText().toString();
                        if (userName.equals("")) {
                            userName = "?";
                        } else if (userName.length() > 12) {
                            userName = userName.substring(0, 12);
                        }
                        eventListener.onUserHasGivenName(userName);
                    }
                });
        AlertDialog dialog = builder.create();
        activity.setCurrentDialog(dialog);
        dialog.show();
    }

    /**
     * Writes the visibility only when it differs from the current value.
     */
    private void setViewVisibility(View v, int visibility) {
        if (v.getVisibility() != visibility) {
            v.setVisibility(visibility);
        }
    }

    public enum ButtonType {
        SPIN,
        GUESS,
        BUY_VOWEL,
        GIVE_UP
    }

    /**
     * Callbacks the game logic must provide. They include user actions forwarded from the widgets
     * and queries that the button setup and the dialogs rely on.
     */
    public interface GraphicEventListener {
        void onSpinReady(int wheelPosition);
        int getSpinCountInRound();
        int getFreeSpinSlotCountOfCurrentPlayer();
        void onSpinStarted();
        void onConsonantChosen(int index);
        boolean outOfConsonantsToChoose();
        void onPlayerGaveUp();
        ArrayList<Integer> getChosenConsonants();
        ArrayList<Integer> getChosenVowels();
        String getRemainingCharacters();
        void onPlayerGuessed(String guess);

        void onVowelBought(int index);
        void onVowelWindowExit();
        void onGuessWindowOpen();
        void onGuessWindowExit();
        void onVowelWindowOpen();
        boolean canCurrentPlayerBuyVowel();
        void onStartButtonPressed();

        void onPlayerChooseToSpinAgain();
        void onPlayerChooseToPass();
        void onNextPlayerDialogClicked();
        void onUserHasGivenName(String name);
    }

    /**
     * Needs the activity to be a GameActivity, because the result table is loaded from its
     * saved-game preferences. Dismissing the dialog or pressing back finishes the activity, each
     * time only if it is not already finishing.
     */
    public void showResultTable() {
        if (activity == null || activity.isFinishing()) return;
        LayoutInflater inflater = LayoutInflater.from(activity);
        View resultTableView = inflater.inflate(R.layout.result_table, null);
        Results.loadTable(resultTableView, ((GameActivity) activity).getSavedGamePrefs());

        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(activity, R.style.AlertDialogTheme));

        builder.setView(resultTableView)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (!activity.isFinishing()) {
                            activity.setCurrentDialog(null);
                            activity.finish();
                        }
                    }
                })
                .setPositiveButton(R.string.back, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!activity.isFinishing()) {
                            activity.finish();
                        }
                    }
                });

        AlertDialog resultScreen = builder.create();
        // The title feature is removed before the dialog is shown.
        resultScreen.requestWindowFeature(Window.FEATURE_NO_TITLE);

        activity.setCurrentDialog(resultScreen);

        resultScreen.show();
        // The window background is made transparent only after show, and only when the dialog has
        // a window.
        if (resultScreen.getWindow() != null) {
            resultScreen.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Updates the round counter and resets both letter dialogs and the board. It then shows the
     * start layout in its next-game form, with the puzzle visible and an ad unless the activity is
     * ad-free.
     */
    public void onNextPuzzle(int currentRound, int roundCount) {
        if (activity == null) return;

        dataViewManager.changeRoundCount(roundCount, currentRound);
        vowelBuyerDialog.onRestart();
        consonantChooserDialog.onRestart();
        puzzleBoard.onRestart();
        showBeforeStart(false, true, !activity.isAdFree());
    }
}
