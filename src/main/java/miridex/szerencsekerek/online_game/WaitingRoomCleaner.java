package miridex.szerencsekerek.online_game;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;

/**
 * Watches the game room's "p" node: removes the waiting room the game came from once every player
 * has arrived in the game room, and reports the players whose entry disappears.
 */
public class WaitingRoomCleaner {

    public interface PlayerExitListener {
        void onPlayerExit(int index);
    }

    PlayerExitListener listener;
    DatabaseReference waitingRoomRef, playersRef;
    ChildEventListener playersListener;
    int userIndex;
    boolean[] arrived;
    boolean waitingRoomRemoved, active;

    public WaitingRoomCleaner(PlayerExitListener listener, DatabaseReference waitingRoomRef,
                              DatabaseReference playersRef, int userIndex, int playerCount) {
        this.listener = listener;
        this.waitingRoomRef = waitingRoomRef;
        this.playersRef = playersRef;
        this.userIndex = userIndex;
        // One flag per player slot, so playerCount must match the room's players.
        this.arrived = new boolean[playerCount];
        this.active = true;

        // The user's slot there is no longer needed: a later disconnect must not write into the
        // removed room.
        waitingRoomRef.onDisconnect().cancel();

        playersListener = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                int index = getIndex(snapshot);
                if (index < 0) return;
                // Counts the user's own entry too; entries already present arrive here when the
                // listener is attached.
                arrived[index] = true;
                removeWaitingRoomIfAllArrived();
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot snapshot) {
                int index = getIndex(snapshot);
                // The user's own removal and any removal after destroy are not reported.
                if (active && index >= 0 && index != userIndex)
                    WaitingRoomCleaner.this.listener.onPlayerExit(index);
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        };
        playersRef.addChildEventListener(playersListener);
    }

    /**
     * The waiting room is removed only when everybody is in the game: removing it earlier could
     * make a player still in the waiting rooms lose the room before its game starts.
     */
    private void removeWaitingRoomIfAllArrived() {
        if (waitingRoomRemoved) return;
        for (boolean a : arrived)
            if (!a) return;
        // Set before the removal, so it is sent only once.
        waitingRoomRemoved = true;
        waitingRoomRef.removeValue();
    }

    private int getIndex(DataSnapshot snapshot) {
        try {
            // A null or non-numeric key throws NumberFormatException and is ignored.
            int index = Integer.parseInt(snapshot.getKey());
            // Keys outside 0 to playerCount - 1 are ignored too.
            return index >= 0 && index < arrived.length ? index : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public void onActivityDestroy() {
        // Cleared first, so no exit is reported after destroy.
        active = false;
        playersRef.removeEventListener(playersListener);
    }
}
