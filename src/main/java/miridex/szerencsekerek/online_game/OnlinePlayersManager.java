package miridex.szerencsekerek.online_game;

import com.google.firebase.database.DatabaseReference;

import java.util.ArrayList;

/**
 * The user's presence in the game room ("p"/userIndex) and which players are still in the game.
 * Every player of the room counts as present until reported gone, so a player who has not
 * arrived yet is still waited for.
 */
public class OnlinePlayersManager {

    public static final String PLAYERS = "p";

    OnlineGameData onlineGameData;
    DatabaseReference userRef;
    boolean[] online;

    public OnlinePlayersManager(DatabaseReference gameRoomRef, OnlineGameData onlineGameData) {
        this.onlineGameData = onlineGameData;
        online = new boolean[onlineGameData.playerNames.length];
        // Everyone starts present; only onPlayerExited clears a slot.
        for (int i = 0; i < online.length; i++) online[i] = true;

        userRef = gameRoomRef.child(PLAYERS).child(String.valueOf(onlineGameData.userIndex));
        // Registered before the write, so the server removes the entry if the connection drops.
        userRef.onDisconnect().removeValue();
        userRef.setValue(getName(onlineGameData.userIndex));
    }

    public int getOnlinePlayersCount() {
        int count = 0;
        for (boolean o : online)
            if (o) count++;
        return count;
    }

    /**
     * The main player (the one who picks the puzzles) is the lowest still present index: player 0
     * while everyone is there.
     */
    public boolean isUserMainPlayer() {
        for (int i = 0; i < online.length; i++)
            if (online[i]) return i == onlineGameData.userIndex;
        // With nobody marked present, the user acts as main player.
        return true;
    }

    /**
     * Marks the player gone and returns the name.
     */
    public String onPlayerExited(int index) {
        // An out-of-range index changes nothing, but a name is still returned: "?".
        if (index >= 0 && index < online.length) online[index] = false;
        return getName(index);
    }

    /**
     * The names of the other players still in the room.
     */
    public ArrayList<String> getOtherOnlinePlayerNames() {
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < online.length; i++)
            if (online[i] && i != onlineGameData.userIndex) names.add(getName(i));
        return names;
    }

    private String getName(int index) {
        String[] names = onlineGameData.playerNames;
        return index >= 0 && index < names.length && names[index] != null ? names[index] : "?";
    }

    public void onActivityDestroy() {
        // Leaving on purpose removes the entry at once, and the queued disconnect removal is no
        // longer needed.
        userRef.onDisconnect().cancel();
        userRef.removeValue();
    }
}
