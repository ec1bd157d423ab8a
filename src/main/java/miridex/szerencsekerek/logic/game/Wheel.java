/*
 * Stores the field values of four wheel variants inside enum constants, and getValue looks one up
 * by variant and field index. Each array has 24 entries. The no-bankrupt variants hold 250 at
 * index 14, where the others have BANKRUPT.
 */
package miridex.szerencsekerek.logic.game;

/**
 * The 24 fields of each wheel, in the order WheelGraphic draws them. Negative values are special
 * fields: -1 bankrupt, -2 pass, -3 spin-again token.
 */
public class Wheel {
    public static final int BANKRUPT = -1, PASS = -2, TOKEN = -3;

    public enum WheelType {
        SINGLE_PLAYER(new int[]{1000, 300, 500, 400, 600, 350, 800, 450, 700, 300, 900, 550,
                400, 650, BANKRUPT, 500, 750, 350, 600, 400, 850, 300, 500, 1500}),
        SINGLE_PLAYER_NO_BANKRUPT(new int[]{1000, 300, 500, 400, 600, 350, 800, 450, 700, 300, 900,
                550, 400, 650, 250, 500, 750, 350, 600, 400, 850, 300, 500, 1500}),
        MULTIPLAYER(new int[]{1000, 300, 500, 400, 600, PASS, 800, 450, 700, 300, 900, 550,
                400, 650, BANKRUPT, 500, 750, 350, 600, 400, 850, 300, 500, TOKEN}),
        MULTIPLAYER_NO_BANKRUPT(new int[]{1000, 300, 500, 400, 600, PASS, 800, 450, 700, 300, 900,
                550, 400, 650, 250, 500, 750, 350, 600, 400, 850, 300, 500, TOKEN});

        private final int[] values;

        WheelType(int[] values) {
            this.values = values;
        }

        /**
         * Returns the array itself, so writing into it would change that wheel for every caller.
         */
        public int[] getValues() {
            return values;
        }
    }

    /**
     * index must be 0 to 23, or ArrayIndexOutOfBoundsException is thrown; for example,
     * SINGLE_PLAYER at 14 gives BANKRUPT (-1), and MULTIPLAYER at 5 gives PASS (-2).
     */
    public static int getValue(WheelType type, int index) {
        return type.getValues()[index];
    }
}
