/*
 * Mirrors the public and private waiting-room lists of the realtime database into a local map, and
 * lets the user create, join and leave one room at a time. Each list has its own child listener,
 * whose callbacks post their work to the activity's handler; the map and the joined room id are
 * changed there and reported to the activity through its callbacks. Joining runs a transaction on
 * a room's players node that claims the first free seat, and leaving writes the empty-seat marker
 * back into the user's seat. setPassive forgets all state and detaches the listeners, and
 * setActive attaches them again.
 */
package miridex.szerencsekerek.waiting_rooms.logic;

import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;

import java.util.ArrayList;
import java.util.HashMap;

import miridex.szerencsekerek.R;
import miridex.szerencsekerek.logic.data.PuzzleType;
import miridex.szerencsekerek.waiting_rooms.WaitingRoomsActivity;

public class RoomManager {

    WaitingRoomsActivity activity;

    /**
     * Cached rooms from both lists, keyed by database key; only rooms that getRoom accepted are
     * kept.
     */
    HashMap<String, RoomData> rooms;

    DatabaseReference roomsDatabase;
    DatabaseReference privateRoomsDatabase;
    ChildEventListener roomListener;
    ChildEventListener privateRoomListener;

    Handler handler;

    /**
     * Guards the listener pair so it is attached at most once and detached only when attached.
     */
    boolean listenersAdded;
    boolean active;

    /**
     * Key of the room the user sits in, or null; userSlotInRoom is that room's seat index and
     * means nothing while this is null.
     */
    String userRoomId;
    int userSlotInRoom;

    /**
     * The list names come from OnlineConstants, so loadLocalizedData must have filled them before
     * this runs.
     */
    public RoomManager(WaitingRoomsActivity activity) {
        this.activity = activity;
        handler = activity.getHandler();
        rooms = new HashMap<>();

        roomsDatabase = activity.getFirebaseDatabase().getReference().child(OnlineConstants.WAITING_ROOMS);
        privateRoomsDatabase = activity.getFirebaseDatabase().getReference().child(OnlineConstants.WAITING_ROOMS_PRIVATE);

        createListener();
        addListener();

        active = true;
    }

    public void setActive() {
        active = true;
        addListener();
    }

    /**
     * Firebase replays onChildAdded for every existing child when a listener is attached again, so
     * clearing the map here lets setActive rebuild it without duplicates.
     */
    public void setPassive() {
        active = false;
        userRoomId = null;
        rooms.clear();
        removeListener();
    }

    public boolean isActive() {
        return active;
    }

    private void createListener() {
        roomListener = new RoomListener(roomsDatabase);
        privateRoomListener = new RoomListener(privateRoomsDatabase);
    }

    /**
     * Four cases: clicking the joined room leaves it; clicking another room while seated shows the
     * joined room again, or clears it if it is no longer cached; when not seated, a public room is
     * joined directly and a private one is handed to the activity with its code; an uncached room
     * only clears the activity's selection.
     */
    public void onUserClickedActionButton(String roomId) {
        if (userRoomId != null) {
            if (userRoomId.equals(roomId)) {
                exitRoom();
            } else {
                RoomData room = rooms.get(userRoomId);
                if (room != null) {
                    activity.onUserRoomIdChanged(userRoomId, room.isPrivate());
                    activity.onRoomChanged(rooms.get(userRoomId));
                } else {
                    userRoomId = null;
                    activity.onUserRoomIdChangedNull();
                }
            }
        } else {
            if (rooms.containsKey(roomId)) {
                RoomData room = rooms.get(roomId);
                if (!room.isPrivate()) {
                    connectRoom(roomId);
                } else {
                    activity.onUserWantToConnectPrivateRoom(roomId, room.privateRoomCode);
                }
            } else {
                activity.onUserRoomIdChangedNull();
            }
        }
    }

    /**
     * Joins only if the room is still cached, since it may have been removed while the code was
     * being entered.
     */
    public void onUserGiveRightCode(String roomId) {
        if (rooms.containsKey(roomId)) {
            connectRoom(roomId);
        }
    }

    /**
     * The list is picked from the cached room; if that room is no longer cached, the seat is
     * written in the public list.
     */
    private void exitRoom() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (userRoomId != null) {
                    RoomData room = rooms.get(userRoomId);
                    if (room != null && room.isPrivate()) {
                        privateRoomsDatabase.child(userRoomId).child(OnlineConstants.PLAYERS).child(String.valueOf(userSlotInRoom)).setValue(OnlineConstants.NO_PLAYER);
                    } else {
                        roomsDatabase.child(userRoomId).child(OnlineConstants.PLAYERS).child(String.valueOf(userSlotInRoom)).setValue(OnlineConstants.NO_PLAYER);
                    }
                    userRoomId = null;
                    activity.onUserRoomIdChangedNull();
                }
            }
        });
    }

    /**
     * PuzzleType.valueOf in getRoom throws IllegalArgumentException for a pack name this enum
     * lacks. A null result means that getRoom rejected the room, and the room is then deleted from
     * its list.
     */
    private void addRoom(DatabaseReference databaseReference, DataSnapshot dataSnapshot) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                RoomData room;
                try {
                    room = getRoom(dataSnapshot);
                } catch (IllegalArgumentException unknownPack) {
                    // A pack of a newer version: the room is not shown here and stays for others
                    return;
                }
                if (room != null) {
                    rooms.put(room.roomId, room);
                    activity.onRoomAdded(room);
                } else {
                    removeRoomFromDatabase(dataSnapshot, databaseReference);
                }
            }
        });
    }

    /**
     * A change for a room that is not cached is handled as a new room. addRoom posts again, so
     * that work runs one handler turn later.
     */
    private void changeRoom(DatabaseReference databaseReference, DataSnapshot dataSnapshot) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String roomId = dataSnapshot.getKey();
                if (roomId == null) {
                    return;
                }
                RoomData room = rooms.get(roomId);
                if (room == null) {
                    addRoom(databaseReference, dataSnapshot);
                    return;
                }
                applyChanges(dataSnapshot, room);
            }
        });
    }

    /**
     * Clears the user's seat when the user's own room disappears. onRoomRemoved fires only if the
     * room was cached, so a room that was never shown causes no removal callback.
     */
    private void deleteRoom(DataSnapshot dataSnapshot) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String roomId = dataSnapshot.getKey();
                if (roomId == null) {
                    return;
                }
                RoomData roomData = rooms.remove(roomId);
                if (userRoomId != null && roomId.equals(userRoomId)) {
                    userRoomId = null;
                    activity.onUserRoomIdChangedNull();
                }
                if (roomData != null) {
                    activity.onRoomRemoved(roomId);
                }
            }
        });
    }

    /**
     * Removing the child fires onChildRemoved in every client listening to that list.
     */
    private void removeRoomFromDatabase(DataSnapshot dataSnapshot, DatabaseReference databaseReference) {
        String roomId = dataSnapshot.getKey();
        if (roomId != null) {
            databaseReference.child(roomId).removeValue();
        }
    }


    public void addListener() {
        if (!listenersAdded) {
            listenersAdded = true;
            roomsDatabase.addChildEventListener(roomListener);
            privateRoomsDatabase.addChildEventListener(privateRoomListener);
        }
    }

    public void removeListener() {
        if (listenersAdded) {
            listenersAdded = false;
            roomsDatabase.removeEventListener(roomListener);
            privateRoomsDatabase.removeEventListener(privateRoomListener);
        }
    }

    /**
     * Detaches the listeners first, then writes the empty-seat marker into the user's seat so that
     * other clients see the seat as free. This is skipped when the joined room is not cached.
     */
    public void onActivityDestroy() {
        if (roomsDatabase != null) {
            removeListener();
            if (userRoomId != null && rooms.get(userRoomId) != null) {
                if (userSlotInRoom >= 0) {
                    if (rooms.get(userRoomId).isPrivate()) {
                        privateRoomsDatabase.child(userRoomId).child(OnlineConstants.PLAYERS).child(String.valueOf(userSlotInRoom)).setValue(OnlineConstants.NO_PLAYER);
                    } else {
                        roomsDatabase.child(userRoomId).child(OnlineConstants.PLAYERS).child(String.valueOf(userSlotInRoom)).setValue(OnlineConstants.NO_PLAYER);
                    }
                }
            }
        }
    }

    /**
     * The seat count becomes the number of children under PLAYERS, which later decides how many
     * seats connectRoom scans. For example, playerCount 3 gives {"0": user name, "1": NO_PLAYER,
     * "2": NO_PLAYER}, and two packs are stored as their enum names joined with PACKS_DELIMITER.
     * The rule flags are written only when true, because readers test them with hasChild.
     */
    public void createRoom(ArrayList<PuzzleType> packs, int playerCount, int roundCount, boolean noBankruptRules, boolean noVowelTryRule, String privateCode) {
        HashMap<String, Object> roomData = new HashMap<>();
        HashMap<String, String> players = new HashMap<>();

        for (int i = 0; i < playerCount; i++) {
            String key = String.valueOf(i);
            String value;
            if (i == 0) {
                value = activity.getUserName();
            } else {
                value = OnlineConstants.NO_PLAYER;
            }
            players.put(key, value);
        }

        roomData.put(OnlineConstants.TIMESTAMP, System.currentTimeMillis());
        roomData.put(OnlineConstants.PLAYERS, players);
        StringBuilder packsString = new StringBuilder();
        for (int i = 0; i < packs.size(); i++) {
            packsString.append(packs.get(i).name());
            if (i < packs.size() - 1) {
                packsString.append(OnlineConstants.PACKS_DELIMITER);
            }
        }
        roomData.put(OnlineConstants.PACKS, packsString.toString());
        roomData.put(OnlineConstants.ROUND_COUNT, roundCount);
        if (noBankruptRules) roomData.put(OnlineConstants.NO_BANKRUPT, true);
        if (noVowelTryRule) roomData.put(OnlineConstants.NO_VOWEL_TRY, true);

        DatabaseReference creatingRoom;
        if (privateCode == null) {
            creatingRoom = roomsDatabase.push();
        } else {
            creatingRoom = privateRoomsDatabase.push();
            roomData.put(OnlineConstants.ENTER_CODE, privateCode);
        }

        DatabaseReference own = creatingRoom.child(OnlineConstants.PLAYERS).child(String.valueOf(0));

        // Handle the situation when the player leaves the room before the game starts
        own.onDisconnect().setValue(OnlineConstants.NO_PLAYER);

        // Set before the write, so when the listener first sees the new child, getRoom already
        // marks it as the user's own room.
        userRoomId = creatingRoom.getKey();
        userSlotInRoom = 0;

        // One multi-key update, so the new child carries every key that isAValidRoom requires.
        creatingRoom.updateChildren(roomData);

    }

    /**
     * The seat count is taken from the cached seat list, so seats "0" to count-1 are scanned in
     * the transaction.
     */
    private void connectRoom(String roomId) {
        RoomData roomData = rooms.get(roomId);
        if (roomData == null) {
            return;
        }
        int playerCount = roomData.playerNames.length;

        String playerName = activity.getUserName();

        DatabaseReference onRoom = (roomData.isPrivate()) ? privateRoomsDatabase : roomsDatabase;

        onRoom.child(roomId).child(OnlineConstants.PLAYERS).runTransaction(new Transaction.Handler() {
            // The slot of the last run; doTransaction may run again, off the main thread
            int slot;

            @NonNull
            @Override
            public Transaction.Result doTransaction(@NonNull MutableData mutableData) {
                boolean foundSlot = false;
                // Claims the lowest free seat; e.g. {"0": name, "1": NO_PLAYER, "2": NO_PLAYER}
                // gives seat 1. If no seat holds the marker, the run aborts and onComplete sees
                // committed as false.
                for (int i = 0; i < playerCount; i++) {
                    String key = String.valueOf(i);
                    String value = mutableData.child(key).getValue(String.class);
                    if (OnlineConstants.NO_PLAYER.equals(value)) {
                        foundSlot = true;

                        mutableData.child(key).setValue(playerName);

                        slot = i;

                        break;
                    }
                }
                if (foundSlot) {
                    return Transaction.success(mutableData);
                } else {
                    return Transaction.abort();
                }
            }

            @Override
            public void onComplete(@Nullable DatabaseError databaseError, boolean committed, @Nullable DataSnapshot dataSnapshot) {
                // An error is only logged; committed is then false, so the failure branch below
                // runs.
                if (databaseError != null) {
                    Log.d("DEBUG", databaseError.getMessage() + "");
                }
                if (committed && dataSnapshot != null) {
                    userRoomId = roomId;
                    userSlotInRoom = slot;
                    // Frees the claimed seat on the server if this client's connection drops
                    // before it leaves.
                    onRoom.child(roomId).child(OnlineConstants.PLAYERS).child(String.valueOf(slot)).onDisconnect().setValue(OnlineConstants.NO_PLAYER);
                }
                // Looks the room up by userRoomId, which equals roomId here only after a commit.
                RoomData room = rooms.get(userRoomId);
                if (committed && dataSnapshot != null && room != null) {
                    activity.onUserRoomIdChanged(userRoomId, room.isPrivate());
                    activity.onRoomChanged(room);

                    String success = activity.getResources().getString(R.string.connectionSuccessful);
                    activity.showBottomMessage(success, "\uf234", 1500);

                    // The room is ready once no free slot is left
                    boolean roomIsReady = true;
                    // dataSnapshot is the committed players node, which includes the seat just
                    // claimed.
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        String value = snapshot.getValue(String.class);
                        if (value != null && value.equals(OnlineConstants.NO_PLAYER)) {
                            roomIsReady = false;
                            break;
                        }
                    }
                    if (roomIsReady) {
                        // Other clients that see ROOM_READY drop the room from their lists in
                        // applyChanges, while seated members get onRoomReady.
                        onRoom.child(roomId).child(OnlineConstants.ROOM_READY).setValue(true);
                    }
                } else {
                    String fail = activity.getResources().getString(R.string.connectionFailed);
                    activity.showBottomMessage(fail, "\uf00d", 1500);
                    // The failure branch also clears any previous joined room and tells the
                    // activity.
                    userRoomId = null;
                    activity.onUserRoomIdChangedNull();
                }
            }
        });

    }

    /**
     * Only cached rooms reach this method. A room the user is not in that has ROOM_READY is
     * removed from the local list only, not from the database.
     */
    private void applyChanges(DataSnapshot dataSnapshot, RoomData roomData) {
        String roomId = dataSnapshot.getKey();
        if (roomId == null) {
            return;
        }
        if (roomId.equals(userRoomId)) {
            roomData.setOwnRoom(true);
        } else {
            if (dataSnapshot.hasChild(OnlineConstants.ROOM_READY)) {
                deleteRoom(dataSnapshot);
                return;
            }
            roomData.setOwnRoom(false);
        }

        boolean newEntry = false;
        // Children come in key order, so for keys "0", "1" and so on the array index is the seat
        // number, which userSlotInRoom relies on.
        int playerCount = (int) dataSnapshot.child(OnlineConstants.PLAYERS).getChildrenCount();
        String[] playerNames = new String[playerCount];
        int index = 0;

        for (DataSnapshot player : dataSnapshot.child(OnlineConstants.PLAYERS).getChildren()) {
            String name = player.getValue(String.class);
            if (name == null || name.equals(OnlineConstants.NO_PLAYER)) {
                playerNames[index] = null; // No player
            } else {
                newEntry = true;
                playerNames[index] = name;
            }
            index++;
        }
        if (newEntry) {
            roomData.setPlayerNames(playerNames);
            if (userRoomId != null && userRoomId.equals(roomData.roomId)) {
                // If the user's seat is now empty or out of range, the user no longer counts as
                // seated. For example, seat 1 with names {"x", null} clears userRoomId and updates
                // the activity.
                if (userSlotInRoom >= 0 && userSlotInRoom <= roomData.playerNames.length - 1 && roomData.playerNames[userSlotInRoom] != null) {
                    activity.onRoomChanged(roomData);
                } else {
                    roomData.ownRoom = false;
                    userRoomId = null;
                    activity.onRoomChanged(roomData);
                    activity.onUserRoomIdChangedNull();
                }
            } else {
                activity.onRoomChanged(roomData);
            }
            if (roomData.ownRoom && dataSnapshot.hasChild(OnlineConstants.ROOM_READY)) {
                activity.onRoomReady(roomData);
            }
        } else {
            // A room where no seat is filled is deleted from its list.
            removeRoomFromDatabase(dataSnapshot, (roomData.isPrivate()) ? privateRoomsDatabase : roomsDatabase);
        }
    }

    /**
     * Returns null if the room lacks a required key, is already ready, has no packs string or
     * round count, or has no filled seat. It throws IllegalArgumentException for an unknown pack
     * name, which addRoom catches.
     */
    private RoomData getRoom(DataSnapshot dataSnapshot) {
        RoomData roomData;
        String roomId;
        boolean newEntry = false;
        if (isAValidRoom(dataSnapshot)) {
            if (!isRoomReady(dataSnapshot)) {
                roomId = dataSnapshot.getKey();
            } else {
                return null;
            }
        } else {
            return null;
        }
        int playerCount = (int) dataSnapshot.child(OnlineConstants.PLAYERS).getChildrenCount();
        String[] playerNames = new String[playerCount];
        int index = 0;
        for (DataSnapshot player : dataSnapshot.child(OnlineConstants.PLAYERS).getChildren()) {
            String name = player.getValue(String.class);
            if (name == null || name.equals(OnlineConstants.NO_PLAYER)) {
                playerNames[index] = null; // No player
            } else {
                newEntry = true;
                playerNames[index] = name;
            }
            index++;
        }

        String packsString = dataSnapshot.child(OnlineConstants.PACKS).getValue(String.class);
        if (packsString == null) {
            return null;
        }
        // split reads its argument as a regex; this delimiter has no special characters, so it
        // matches literally.
        String[] packsNames = packsString.split(OnlineConstants.PACKS_DELIMITER);
        PuzzleType[] packs = new PuzzleType[packsNames.length];
        for (int i = 0; i < packsNames.length; i++) {
            packs[i] = PuzzleType.valueOf(packsNames[i]);
        }
        Integer roundCount = dataSnapshot.child(OnlineConstants.ROUND_COUNT).getValue(Integer.class);
        boolean noVowelTry = dataSnapshot.hasChild(OnlineConstants.NO_VOWEL_TRY);
        boolean noBankrupt = dataSnapshot.hasChild(OnlineConstants.NO_BANKRUPT);

        if (roundCount != null && newEntry) {
            roomData = new RoomData(roomId)
                    .setNoBankrupt(noBankrupt)
                    .setNoVowelTry(noVowelTry)
                    .setPlayerNames(playerNames)
                    .setRoundCount(roundCount)
                    .setOwnRoom(userRoomId != null && userRoomId.equals(roomId))
                    .setPacks(packs);
            // Only private-list rooms carry ENTER_CODE, and its presence is what makes isPrivate
            // true.
            if (dataSnapshot.hasChild(OnlineConstants.ENTER_CODE)) {
                roomData.setPrivateRoomCode(dataSnapshot.child(OnlineConstants.ENTER_CODE).getValue(String.class));
            }
            return roomData;
        } else {
            return null;
        }
    }

    /**
     * A room counts only with a timestamp, seats, round count and packs, and without the INVALID
     * marker.
     */
    public static boolean isAValidRoom(DataSnapshot dataSnapshot) {
        return dataSnapshot.hasChild(OnlineConstants.TIMESTAMP) &&
                dataSnapshot.hasChild(OnlineConstants.PLAYERS) &&
                dataSnapshot.hasChild(OnlineConstants.ROUND_COUNT) &&
                dataSnapshot.hasChild(OnlineConstants.PACKS) &&
                !dataSnapshot.hasChild(OnlineConstants.INVALID);
    }

    /**
     * A room is stale when its timestamp is more than DAY_MILLIS (86,400,000 ms) old; a room
     * without a timestamp is never stale.
     */
    private boolean isRoomTooOld(DataSnapshot dataSnapshot) {
        Long timestamp = dataSnapshot.child(OnlineConstants.TIMESTAMP).getValue(Long.class);
        return timestamp != null && timestamp < System.currentTimeMillis() - OnlineConstants.DAY_MILLIS;
    }

    private boolean isRoomReady(DataSnapshot dataSnapshot) {
        return dataSnapshot.hasChild(OnlineConstants.ROOM_READY);
    }

    /**
     * One listener per list; db travels with each event, so any deletion goes to the list the
     * event came from.
     */
    private class RoomListener implements ChildEventListener {
        DatabaseReference db;

        public RoomListener(DatabaseReference db) {
            this.db = db;
        }

        @Override
        public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String previousChildName) {
            // Events are ignored once the activity is finishing, so nothing is posted to a closing
            // screen.
            if (activity == null || activity.isFinishing()) return;
            // Invalid or stale rooms are deleted from the database as soon as they are seen.
            if (isAValidRoom(dataSnapshot) && !isRoomTooOld(dataSnapshot)) {
                addRoom(db, dataSnapshot);
            } else {
                removeRoomFromDatabase(dataSnapshot, db);
            }
        }

        @Override
        public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String previousChildName) {
            if (activity == null || activity.isFinishing()) return;
            changeRoom(db, dataSnapshot);
        }

        @Override
        public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
            if (activity == null || activity.isFinishing()) return;
            if (dataSnapshot.getKey() == null) return;
            deleteRoom(dataSnapshot);
        }

        @Override
        public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String previousChildName) {

        }

        @Override
        public void onCancelled(@NonNull DatabaseError databaseError) {

        }
    }

    public String getUserRoomId() {
        return userRoomId;
    }

    /**
     * Meaningful only while getUserRoomId returns a non-null key.
     */
    public int getUserSlotInRoom() {
        return userSlotInRoom;
    }
}
