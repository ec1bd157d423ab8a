/*
 * Orders players by stored cash, ascending, using the difference of the two amounts.
 */
package miridex.szerencsekerek.multiplayer;

import java.util.Comparator;

import miridex.szerencsekerek.logic.game.Player;

public class PlayerComparer implements Comparator<Player> {
    @Override
    public int compare(Player player, Player player2) {
        return player.getStoredCash()-player2.getStoredCash();
    }
}//end of class
