/*
 * Abstract base of the game modes, holding the state that save and restore carry: the players, the
 * puzzle queue with the current puzzle at index 0, and the current round's chosen letter indices.
 * The constructor builds the GameScreen with this game as its listener, and the screen calls back
 * through the GraphicEventListener methods. The query methods answer from the shared state, while
 * the event methods are empty hooks for modes to override. onNext advances the queue and resets
 * the round fields.
 */
package miridex.szerencsekerek.logic.game;

import android.os.Handler;

import java.util.ArrayList;

import miridex.szerencsekerek.graphics.GameScreen;
import miridex.szerencsekerek.logic.CustomActivity;
import miridex.szerencsekerek.logic.GameActivity;
import miridex.szerencsekerek.logic.data.BasicData;

/**
 * State shared by every game mode: the players, the puzzles left (the current one first) and the
 * letters and spin of the current round. The screen's events that a mode does not override do
 * nothing.
 */
public abstract class Game implements GameScreen.GraphicEventListener {
    protected CustomActivity activity;
    protected Handler handler;
    protected GameScreen gameScreen;

    protected ArrayList<Player> players = new ArrayList<>();
    protected ArrayList<Puzzle> puzzles = new ArrayList<>();
    /**
     * currentPlayerNum and starterPlayerNum index into players; onNext resets lastSpinValue and
     * spinCountInRound to 0.
     */
    protected int currentPlayerNum, starterPlayerNum, roundCount, lastSpinValue, spinCountInRound;
    protected boolean inGame;
    /**
     * These hold indices into the activity's consonant and vowel lists, not the letters
     * themselves.
     */
    protected ArrayList<Integer> chosenConsonants = new ArrayList<>();
    protected ArrayList<Integer> chosenVowels = new ArrayList<>();

    public Game(CustomActivity activity) {
        this.activity = activity;
        this.handler = activity.getHandler();
        // The screen is created in the base constructor, so a subclass's own fields are not yet
        // initialised when it is built.
        this.gameScreen = new GameScreen(activity, this);
    }

    public Player getCurrentPlayer() {
        // Throws IndexOutOfBoundsException when players is empty or currentPlayerNum is out of
        // range.
        return players.get(currentPlayerNum);
    }

    public Puzzle getCurrentPuzzle() {
        // Throws when the queue is empty, for example after onNext has removed the last puzzle.
        return puzzles.get(0);
    }

    public ArrayList<Player> getPlayers() {
        return players;
    }

    public boolean isInGame() {
        return inGame;
    }

    public void save() {
        // Only a GameActivity saves; with any other activity this does nothing.
        if (activity instanceof GameActivity) ((GameActivity) activity).save();
    }

    public boolean onBackPressed() {
        return gameScreen.onBackPressed();
    }

    /**
     * Drops the finished puzzle and the round's letters and spin state.
     */
    protected void onNext() {
        // Removing index 0 makes the next puzzle current. The letter lists are cleared in place,
        // so anyone holding them from getChosenConsonants or getChosenVowels sees them empty.
        puzzles.remove(0);
        chosenConsonants.clear();
        chosenVowels.clear();
        lastSpinValue = 0;
        spinCountInRound = 0;
    }

    @Override
    public boolean outOfConsonantsToChoose() {
        return getCurrentPuzzle().isOutOfConsonants(chosenConsonants);
    }

    /**
     * The letters of all_chars not chosen yet, which the guess keyboard offers.
     */
    @Override
    public String getRemainingCharacters() {
        StringBuilder remaining = new StringBuilder();
        // indexOf gives -1 for the list that a letter is not in, so a vowel can be dropped only by
        // the chosenVowels check and a consonant only by the chosenConsonants check.
        for (String letter : activity.ALL_CHARS) {
            int vowel = activity.vowelList.indexOf(letter);
            int consonant = activity.consonantList.indexOf(letter);
            if (!chosenVowels.contains(vowel) && !chosenConsonants.contains(consonant)) {
                remaining.append(letter);
            }
        }
        return remaining.toString();
    }

    @Override
    public boolean canCurrentPlayerBuyVowel() {
        // Round cash equal to VOWEL_PRICE is enough, and the purchase is refused once the chosen
        // vowel count reaches VOWEL_COUNT.
        return getCurrentPlayer().getRoundCash() >= BasicData.VOWEL_PRICE
                && chosenVowels.size() < activity.VOWEL_COUNT;
    }

    @Override
    public ArrayList<Integer> getChosenConsonants() {
        // Returns the live field and not a copy, so changes made by a caller change the game's
        // state.
        return chosenConsonants;
    }

    @Override
    public ArrayList<Integer> getChosenVowels() {
        return chosenVowels;
    }

    @Override
    public int getSpinCountInRound() {
        return spinCountInRound;
    }

    @Override
    public int getFreeSpinSlotCountOfCurrentPlayer() {
        // Returns 0 unless a mode overrides it.
        return 0;
    }

    @Override
    public void onSpinStarted() {
    }

    @Override
    public void onConsonantChosen(int index) {
    }

    @Override
    public void onPlayerGaveUp() {
    }

    @Override
    public void onPlayerGuessed(String guess) {
    }

    @Override
    public void onVowelBought(int index) {
    }

    @Override
    public void onVowelWindowExit() {
    }

    @Override
    public void onGuessWindowOpen() {
    }

    @Override
    public void onGuessWindowExit() {
    }

    @Override
    public void onVowelWindowOpen() {
    }

    @Override
    public void onStartButtonPressed() {
    }

    @Override
    public void onPlayerChooseToSpinAgain() {
    }

    @Override
    public void onPlayerChooseToPass() {
    }

    @Override
    public void onNextPlayerDialogClicked() {
    }

    @Override
    public void onUserHasGivenName(String name) {
    }

    public ArrayList<Puzzle> getPuzzles() {
        return puzzles;
    }

    public int getCurrentPlayerNum() {
        return currentPlayerNum;
    }

    public int getStarterPlayerNum() {
        return starterPlayerNum;
    }

    public int getRoundCount() {
        return roundCount;
    }

    public int getLastSpinValue() {
        return lastSpinValue;
    }

    /**
     * Restores the fields a saved game holds; the mode's own fields are restored by the mode.
     */
    public void restore(ArrayList<Player> players, ArrayList<Puzzle> puzzles, int currentPlayerNum,
                        int starterPlayerNum, int roundCount, boolean inGame, int lastSpinValue,
                        int spinCountInRound, ArrayList<Integer> chosenConsonants,
                        ArrayList<Integer> chosenVowels) {
        // The given lists are used as they are, without copying, so later changes the caller makes
        // to them show up in the game.
        this.players = players;
        this.puzzles = puzzles;
        this.currentPlayerNum = currentPlayerNum;
        this.starterPlayerNum = starterPlayerNum;
        this.roundCount = roundCount;
        this.inGame = inGame;
        this.lastSpinValue = lastSpinValue;
        this.spinCountInRound = spinCountInRound;
        this.chosenConsonants = chosenConsonants;
        this.chosenVowels = chosenVowels;
    }
}
