package miridex.szerencsekerek.waiting_rooms.logic;

import androidx.appcompat.app.AppCompatActivity;

import miridex.szerencsekerek.R;

/**
 * Holds the database paths, keys, delimiters and time spans shared by the online waiting rooms.
 */
public class OnlineConstants {

    /**
     * Written into a free player slot; a slot holding exactly this string counts as empty.
     */
    public static final String NO_PLAYER = "_.NoP.@\u0171d63_";
    /**
     * These five are null until loadLocalizedData runs, and RoomManager reads two of them in its
     * constructor, so load them first.
     */
    public static String LEADERBOARD; // Database name for the leaderboard
    public static String ONLINE_PLAYERS; // Database name for the online players
    public static String GAME_ROOMS; // Database name for the game rooms
    public static String WAITING_ROOMS; // Database name for the waiting rooms
    public static String WAITING_ROOMS_PRIVATE; // Database name for the private waiting rooms

    // Database keys
    public static final String NAME_RANK = "n";
    public static final String POINTS_RANK = "p";
    public static final String USER_POINTS = "user_points";
    public static final String USER_INDEX = "user_index";
    public static final String ROOM_ID = "room_id";
    public static final String USERNAME = "username";
    public static final String PLAYERS = "p"; // Players in the waiting rooms
    public static final String ROUND_COUNT = "rc"; // Round count in the waiting rooms
    public static final String PACKS = "pcs"; // Packs in the waiting rooms
    public static final String NO_VOWEL_TRY = "nvt"; // No vowel try in the waiting rooms (Boolean)
    public static final String NO_BANKRUPT = "nbr"; // No bankrupt in the waiting rooms (Boolean)
    public static final String STEPS = "steps";
    public static final String PUZZLES = "puzzles";
    public static final String TIMESTAMP = "ts"; // Timestamp in the waiting rooms
    public static final String PRIVATE_ROOM = "private_room";
    public static final String ENTER_CODE = "ec"; // Enter code in the private rooms
    public static final String ROOM_READY = "rr"; // Room ready in the waiting rooms (Boolean)
    public static final String INVALID = "invalid"; // Marks an invalid room in the waiting rooms
    public static final String READY = "ready";

    /**
     * 86,400,000 ms fits in an int; isRoomTooOld subtracts it from a long, so the result cannot
     * overflow.
     */
    public static final int DAY_MILLIS = 24 * 60 * 60 * 1000;
    public static final int TWO_HOURS_MILLIS = 2 * 60 * 60 * 1000;

    public static final String DELIMITER_SHORT = ";";
    public static final String DELIMITER_LONG = ";;";
    /**
     * String.split reads this as a regular expression; it has no special characters, so it splits
     * literally. Pack names must not contain it.
     */
    public static final String PACKS_DELIMITER = "_aAa_";

    public static final String ONLINE_USER_DATA = "online_user_data";

    /**
     * The names come from string resources, so they can differ with the app locale.
     */
    public static void loadLocalizedData(AppCompatActivity activity) {
        LEADERBOARD = activity.getResources().getString(R.string.onlineLeaderboard);
        ONLINE_PLAYERS = activity.getResources().getString(R.string.onlinePlayersDbName);
        GAME_ROOMS = activity.getResources().getString(R.string.gameRoomsDbName);
        WAITING_ROOMS = activity.getResources().getString(R.string.waitingRoomsDbName);
        WAITING_ROOMS_PRIVATE = activity.getResources().getString(R.string.privateWaitingRoomsDbName);
    }

}
