/*
 * Scans every game room once and deletes each room that isRoomInvalid rejects, deciding from which
 * children the room has.
 */
package miridex.szerencsekerek.online_game;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

public class GameRoomCleaner {

    /**
     * 86,400,000 ms, which still fits in an int.
     */
    public static final int DAY_MILLIS = 24 * 60 * 60 * 1_000;

    //Deletes invalid game rooms: rooms with game data but no "p" child, rooms older than a day,
    //and rooms with game data but no "ts" (timestamp) child.

    public static void run(DatabaseReference reference) {
        // Single read with no live listener; a cancelled read is ignored, so nothing is deleted.
        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                String key;
                for (DataSnapshot child : snapshot.getChildren()) {
                    if (isRoomInvalid(child)) {
                        key = child.getKey();
                        if (key != null)
                            reference.child(key).removeValue();
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    private static boolean isRoomInvalid(DataSnapshot snapshot) {

        if (snapshot.hasChild("ts")) {

            // A room that has a ts and game data (puzzles, ready or steps) but no "p" child is
            // invalid, whatever its age.
            if (!snapshot.hasChild("p") && (snapshot.hasChild("puzzles") || snapshot.hasChild("ready") || snapshot.hasChild("steps")))
                return true;

            // A ts that cannot be read as a Long keeps the room. A ts of now minus 90,000,000 ms
            // is older than one day and marks it invalid.
            Long val = snapshot.child("ts").getValue(Long.class);
            if (val == null)
                return false;
            else
                return val < System.currentTimeMillis() - DAY_MILLIS;
        } else {
            // Without ts, a room is removed only if it already holds game data; a room without any
            // of those children is kept.
            return snapshot.hasChild("steps") || snapshot.hasChild("ready") || snapshot.hasChild("puzzles");
        }

    }

}
