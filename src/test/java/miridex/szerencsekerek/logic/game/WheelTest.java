/*
 * Checks the layout of every wheel type: 24 fields, with the special fields at the positions the
 * type's name calls for and a positive cash value everywhere else.
 */
package miridex.szerencsekerek.logic.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WheelTest {

    @Test
    public void specialFieldsSitWhereTheWheelGraphicExpectsThem() {
        for (Wheel.WheelType type : Wheel.WheelType.values()) {
            assertEquals(24, type.getValues().length);
            // Pass at 5 and token at 23 are expected only on MULTIPLAYER types; bankrupt at 14 on
            // every type whose name does not end in NO_BANKRUPT.
            boolean multiplayer = type.name().startsWith("MULTIPLAYER");
            boolean bankrupt = !type.name().endsWith("NO_BANKRUPT");
            for (int i = 0; i < 24; i++) {
                int value = Wheel.getValue(type, i);
                if (i == 14 && bankrupt) assertEquals(Wheel.BANKRUPT, value);
                else if (i == 5 && multiplayer) assertEquals(Wheel.PASS, value);
                else if (i == 23 && multiplayer) assertEquals(Wheel.TOKEN, value);
                else assertTrue(type + " " + i, value > 0);
            }
        }
    }
}
