package miridex.szerencsekerek.online_game;

import android.content.Intent;

import java.util.ArrayList;

import miridex.szerencsekerek.logic.data.PuzzleType;
import miridex.szerencsekerek.waiting_rooms.logic.OnlineConstants;

/**
 * The room the game was started for, read from the extras WaitingRoomsActivity.onRoomReady puts.
 */
public class OnlineGameData {

    public final String roomId;
    public final boolean privateRoom;
    /**
     * The user's slot in the room, an index into playerNames.
     */
    public final int userIndex;
    public final String[] playerNames;
    public final int roundCount;
    public final ArrayList<PuzzleType> puzzleTypes;

    public OnlineGameData(Intent intent) {
        roomId = intent.getStringExtra(OnlineConstants.ROOM_ID);
        privateRoom = intent.getBooleanExtra(OnlineConstants.PRIVATE_ROOM, false);
        // A missing extra gives 0, the first slot.
        userIndex = intent.getIntExtra(OnlineConstants.USER_INDEX, 0);
        String[] names = intent.getStringArrayExtra(OnlineConstants.PLAYERS);
        // A missing list becomes an empty array, so playerNames is never null.
        playerNames = names != null ? names : new String[0];
        roundCount = intent.getIntExtra(OnlineConstants.ROUND_COUNT, 0);

        // The packs travel as enum names.
        puzzleTypes = new ArrayList<>();
        ArrayList<String> packs = intent.getStringArrayListExtra(OnlineConstants.PACKS);
        if (packs != null)
            for (String name : packs)
                puzzleTypes.add(PuzzleType.valueOf(name));
    }
}
