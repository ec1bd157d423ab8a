/*
 * Fixed game amounts: the solution prize per character and the vowel price.
 */
package miridex.szerencsekerek.logic.data;

public class BasicData {
    public static final int PRIZE_FOR_SOLUTION_PER_CHARACTER = 100;
    public static final int VOWEL_PRICE = 250;
}
