package miridex.szerencsekerek.logic.game;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import miridex.szerencsekerek.R;
import miridex.szerencsekerek.logic.data.BasicData;
import miridex.szerencsekerek.logic.data.PuzzleType;

/**
 * One puzzle: upper case words split by single spaces. Letter positions count letters only, so
 * position i is slot i on the board.
 */
public class Puzzle {
    private final int index;
    private final PuzzleType type;
    private final String text;
    private final String letters;
    private final List<String> vowels, consonants;

    /**
     * The context gives the letter sets that chosen vowel and consonant indices point into.
     */
    public Puzzle(Context context, int index, PuzzleType type, String text) {
        this.index = index;
        this.type = type;
        this.text = text;
        // Spaces are removed so letter indices match board slots: "AB CD" gives "ABCD", and slot 2
        // is C.
        this.letters = text.replace(" ", "");
        // These are read in the current language, so chosen indices must come from the same
        // arrays.
        vowels = Arrays.asList(context.getResources().getStringArray(R.array.vowels));
        consonants = Arrays.asList(context.getResources().getStringArray(R.array.consonants));
    }

    public int getIndex() {
        return index;
    }

    public PuzzleType getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public String getTypeName() {
        return type.getListNameWithoutCount();
    }

    public String[] getWords() {
        return text.split(" ");
    }

    public int getCharacterCount() {
        return letters.length();
    }

    public String getCharAt(int i) {
        return letters.substring(i, i + 1);
    }

    public ArrayList<Integer> getIndicesOfCharacter(String letter) {
        ArrayList<Integer> indices = new ArrayList<>();
        for (int i = 0; i < letters.length(); i++) {
            if (getCharAt(i).equals(letter)) indices.add(i);
        }
        return indices;
    }

    private int getHiddenCount(ArrayList<Integer> chosenVowels, ArrayList<Integer> chosenConsonants) {
        ArrayList<String> chosen = new ArrayList<>();
        // An index outside the vowel or consonant array throws here.
        for (int i : chosenVowels) chosen.add(vowels.get(i));
        for (int i : chosenConsonants) chosen.add(consonants.get(i));
        int hidden = 0;
        for (int i = 0; i < letters.length(); i++) {
            // Every occurrence counts: in "ANNA" with A shown, 2 letters are hidden.
            if (!chosen.contains(getCharAt(i))) hidden++;
        }
        return hidden;
    }

    public boolean isReady(ArrayList<Integer> chosenVowels, ArrayList<Integer> chosenConsonants) {
        return getHiddenCount(chosenVowels, chosenConsonants) == 0;
    }

    /**
     * Every consonant of the puzzle is shown, so only vowels and the guess are left.
     */
    public boolean isOutOfConsonants(ArrayList<Integer> chosenConsonants) {
        for (int i = 0; i < letters.length(); i++) {
            // Letters not in the consonant array, such as vowels, give -1 and are skipped.
            int consonant = consonants.indexOf(getCharAt(i));
            if (consonant != -1 && !chosenConsonants.contains(consonant)) return false;
        }
        return true;
    }

    public boolean isGuessRight(String guess) {
        // The guess is compared to the letters without spaces, so it must have none and match case
        // exactly.
        return letters.equals(guess);
    }

    /**
     * The round cash plus PRIZE_FOR_SOLUTION_PER_CHARACTER for each letter the guess uncovered.
     */
    public int getWonCash(Player player, ArrayList<Integer> chosenVowels, ArrayList<Integer> chosenConsonants) {
        // For example, a round cash of 1200 with 3 letters hidden gives 1200 + 3 × the per-letter
        // prize.
        return player.getRoundCash() + BasicData.PRIZE_FOR_SOLUTION_PER_CHARACTER
                * getHiddenCount(chosenVowels, chosenConsonants);
    }

    /**
     * The guess cut to the lengths of the puzzle's words, e.g. "ABCDE" for "AB CDE" gives "AB CDE".
     */
    public String splitGuessToPattern(String guess) {
        StringBuilder pattern = new StringBuilder();
        int start = 0;
        for (String word : getWords()) {
            // end is capped at the guess length, so a short guess gives short or empty words.
            int end = Math.min(start + word.length(), guess.length());
            if (pattern.length() > 0) pattern.append(' ');
            // "ABC" for "AB CDE" gives "AB C", and "AB" gives "AB " with an empty second word.
            pattern.append(guess, Math.min(start, end), end);
            start = end;
        }
        return pattern.toString();
    }
}
