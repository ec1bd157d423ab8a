package miridex.szerencsekerek.logic.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

import miridex.szerencsekerek.logic.data.PuzzleType;

/**
 * The rules of one puzzle and of a player's money, with the Hungarian letters (values/):
 * vowels A Á E É I Í O Ó Ö Ő U Ú Ü Ű, consonants B C D F G H J K L M N P Q R S T V W X Y Z.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "hu")
public class PuzzleTest {
    /**
     * These are indices into the vowel and consonant lists above: A 0, E 2, É 3; B 0, D 2, K 7, M
     * 9, V 16. Vowels and consonants are numbered separately, so A and B are both 0.
     */
    static final int A = 0, E = 2, E_ACUTE = 3, B = 0, D = 2, K = 7, M = 9, V = 16;

    final Puzzle puzzle = new Puzzle(RuntimeEnvironment.getApplication(), 7, PuzzleType.ANIMALS, "BÉKA MEDVE");

    static ArrayList<Integer> list(Integer... indices) {
        return new ArrayList<>(Arrays.asList(indices));
    }

    @Test
    public void slotsCountLettersOnly() {
        // The space is not a slot: 4 + 5 letters. Slot 4 is the M of MEDVE.
        assertEquals(9, puzzle.getCharacterCount());
        assertEquals("M", puzzle.getCharAt(4));
        // The two E's of MEDVE are at slots 5 and 8. The É at slot 1 is a different letter and is
        // not counted.
        assertEquals(list(5, 8), puzzle.getIndicesOfCharacter("E"));
        assertEquals(list(), puzzle.getIndicesOfCharacter("Z"));
    }

    @Test
    public void readyOnlyWhenEveryLetterIsChosen() {
        ArrayList<Integer> consonants = list(B, K, M, D);
        ArrayList<Integer> vowels = list(A, E);
        // É and V are still missing, so neither a full board nor a full consonant set is reached
        // yet.
        assertFalse(puzzle.isReady(vowels, consonants));
        assertFalse(puzzle.isOutOfConsonants(consonants));
        vowels.add(E_ACUTE);
        consonants.add(V);
        assertTrue(puzzle.isOutOfConsonants(consonants));
        assertTrue(puzzle.isReady(vowels, consonants));
    }

    @Test
    public void guessIsTheLettersInOrder() {
        assertTrue(puzzle.isGuessRight("BÉKAMEDVE"));
        // E does not match É, so the accented letter has to be typed.
        assertFalse(puzzle.isGuessRight("BEKAMEDVE"));
        // The space comes back where the text has it, even when a letter is wrong.
        assertEquals("BÉKA MEDVX", puzzle.splitGuessToPattern("BÉKAMEDVX"));
    }

    @Test
    public void wonCashIsRoundCashPlusHundredPerHiddenLetter() {
        Player player = new Player("Anna");
        player.addMoney(700);
        // B and M are shown: 7 letters stay hidden.
        assertEquals(700 + 7 * 100, puzzle.getWonCash(player, list(), list(B, M)));
    }

    @Test
    public void roundCashIsBankedOrLost() {
        Player player = new Player("Anna");
        player.addMoney(1000);
        // A vowel costs 250: 1000 - 250 = 750.
        player.onBuyVowel();
        assertEquals(750, player.getRoundCash());
        // Banking moves the round cash into stored cash and sets the round cash to 0.
        player.addToStoredCash(player.getRoundCash());
        assertEquals(750, player.getStoredCash());
        assertEquals(0, player.getRoundCash());
        player.addMoney(300);
        // Only the round cash is lost; the banked 750 stays.
        player.zeroRoundCash();
        assertEquals(750, player.getStoredCash());
        assertEquals(0, player.getRoundCash());
    }
}
