/*
 * Holds one waiting room's settings and seat list as read from the database, filled through
 * chained setters that each return the same object. playerNames has one entry per seat, with null
 * for an empty seat, and a non-null privateRoomCode is what marks the room as private.
 */
package miridex.szerencsekerek.waiting_rooms.logic;

import miridex.szerencsekerek.logic.data.PuzzleType;

public class RoomData {

    public String roomId;
    public String[] playerNames;
    /**
     * True when the user currently sits in this room; the room manager sets it from its own joined
     * room id.
     */
    public boolean ownRoom;
    public boolean noVowelTry;
    public boolean noBankrupt;
    public int roundCount;
    public PuzzleType[] packs;
    public String privateRoomCode;

    public RoomData(String roomId) {
        this.roomId = roomId;
    }

    public boolean isPrivate() {
        return privateRoomCode != null;
    }

    /**
     * Counts only filled seats, e.g. {"A", null, "B"} gives 2; playerNames must already be set.
     */
    public int getPlayersCount() {
        int count = 0;
        for (String player : playerNames) {
            if (player != null) {
                count++;
            }
        }
        return count;
    }

    public RoomData setPlayerNames(String[] playerNames) {
        this.playerNames = playerNames;
        return this;
    }

    public RoomData setOwnRoom(boolean ownRoom) {
        this.ownRoom = ownRoom;
        return this;
    }

    public RoomData setNoVowelTry(boolean noVowelTry) {
        this.noVowelTry = noVowelTry;
        return this;
    }

    public RoomData setRoundCount(int roundCount) {
        this.roundCount = roundCount;
        return this;
    }

    public RoomData setPacks(PuzzleType[] packs) {
        this.packs = packs;
        return this;
    }

    public RoomData setPrivateRoomCode(String privateRoomCode) {
        this.privateRoomCode = privateRoomCode;
        return this;
    }

    public RoomData setNoBankrupt(boolean noBankrupt) {
        this.noBankrupt = noBankrupt;
        return this;
    }
}
