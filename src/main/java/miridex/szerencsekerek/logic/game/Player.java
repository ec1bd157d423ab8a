package miridex.szerencsekerek.logic.game;

import miridex.szerencsekerek.logic.data.BasicData;

/**
 * One player's money and spin-again tokens. Round cash is what the current puzzle has earned so
 * far; stored cash is what earlier puzzles have banked.
 */
public class Player {
    private final String name;
    private int storedCash, roundCash, tokenCount;

    public Player(String name) {
        this.name = name;
    }

    /**
     * For restoring a saved player with its money and tokens.
     */
    public Player(String name, int storedCash, int roundCash, int tokenCount) {
        this(name);
        this.storedCash = storedCash;
        this.roundCash = roundCash;
        this.tokenCount = tokenCount;
    }

    public String getName() {
        return name;
    }

    public int getStoredCash() {
        return storedCash;
    }

    public int getRoundCash() {
        return roundCash;
    }

    public int getTokenCount() {
        return tokenCount;
    }

    public void addMoney(int cash) {
        roundCash += cash;
    }

    /**
     * Banks the won amount, which already holds the round cash, so the round starts again from 0.
     */
    public void addToStoredCash(int cash) {
        storedCash += cash;
        roundCash = 0;
    }

    public void onBuyVowel() {
        // Not checked here: round cash goes below zero unless the price was checked first, as
        // canCurrentPlayerBuyVowel does.
        roundCash -= BasicData.VOWEL_PRICE;
    }

    public void zeroRoundCash() {
        // The round's cash is lost, while the stored cash stays.
        roundCash = 0;
    }

    public void onGotToken() {
        tokenCount++;
    }

    public void onUsedToken() {
        // Not bounded below, so the caller must check getTokenCount() > 0 first.
        tokenCount--;
    }
}
