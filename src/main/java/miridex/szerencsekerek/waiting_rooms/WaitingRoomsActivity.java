/*
 * Runs the online waiting-room lobby: once the inherited connection succeeds, it writes the user's
 * timestamp under the online-players node, counts that node's children, and relays room events
 * from RoomManager to RoomGraphicManager through the inherited handler. Room creation runs through
 * a chain of dialogs (player count, round count, puzzle types, private-room choice, optional
 * code), each shown 200 ms after the previous choice, and ends in openRoom asking RoomManager to
 * create the room. When a room is ready, the activity starts OnlineGameActivity with the room's
 * settings as extras and sets RoomManager passive; onResume makes it active again and re-registers
 * the user's presence.
 */
package miridex.szerencsekerek.waiting_rooms;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

import miridex.szerencsekerek.R;
import miridex.szerencsekerek.logic.data.PuzzleType;
import miridex.szerencsekerek.online.OnlineActivity;
import miridex.szerencsekerek.online_game.OnlineGameActivity;
import miridex.szerencsekerek.sound.SoundType;
import miridex.szerencsekerek.util.ButtonPulse;
import miridex.szerencsekerek.util.TypeFaces;
import miridex.szerencsekerek.waiting_rooms.graphic.BottomMessageView;
import miridex.szerencsekerek.waiting_rooms.graphic.Dialogs;
import miridex.szerencsekerek.waiting_rooms.graphic.RoomGraphicManager;
import miridex.szerencsekerek.waiting_rooms.graphic.UserDataManager;
import miridex.szerencsekerek.waiting_rooms.logic.OnlineConstants;
import miridex.szerencsekerek.waiting_rooms.logic.RoomData;
import miridex.szerencsekerek.waiting_rooms.logic.RoomManager;

public class WaitingRoomsActivity extends OnlineActivity implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Set in onCreate with a 1 in 40 chance; when true, the first player-count update also prunes
     * stale entries, and checkOnlinePlayers resets it so pruning runs at most once per activity
     * instance.
     */
    private boolean checkPlayers;
    RoomManager roomManager;
    DatabaseReference onlinePlayersRef;
    ValueEventListener onlinePlayersListener;
    RoomGraphicManager roomGraphicManager;
    int onlinePlayerCount = 0;
    TextView onlinePlayerCounter;
    /**
     * Tracks whether onlinePlayersListener is attached, so onResume and onPause attach and detach
     * it in pairs.
     */
    boolean listenerAdded;
    Dialogs dialogs;
    UserDataManager userDataManager;
    BottomMessageView bottomMessageView;
    Runnable pulseRunnable;
    /**
     * While true, pulseRunnable re-posts itself after each pulse; stopPulse clears it so a
     * runnable that is already running does not schedule another.
     */
    boolean pulse = false;
    View newRoomButton;
    CheckBox showHiddenRoomsCheckBox;
    boolean showPrivateRooms;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waiting_rooms);

        Random rand = new Random();
        // nextInt(40) returns 0 to 39, so this is true about once in 40 launches.
        checkPlayers = rand.nextInt(40) == 0;
        dialogs = new Dialogs(this);
        userDataManager = new UserDataManager(this);
        bottomMessageView = new BottomMessageView(this);

        View progressBar = findViewById(R.id.progressBar);
        progressBar.setOnClickListener(this);

        newRoomButton = findViewById(R.id.newGameRoomButton);
        showPrivateRooms = false;
        showHiddenRoomsCheckBox = findViewById(R.id.hiddenRoomsCheckBox);
        Typeface typeface = TypeFaces.getTypeFace(this, "fonts/tv_simple_bold.ttf");
        showHiddenRoomsCheckBox.setTypeface(typeface);
        showHiddenRoomsCheckBox.setOnCheckedChangeListener(this);

        onlinePlayerCounter = findViewById(R.id.onlinePlayerCountTextView);
        roomGraphicManager = new RoomGraphicManager(this);
        showProgressDialog();

        // Pulses the button and, while pulse is set, schedules itself again 3000 ms later;
        // removing pending callbacks first keeps at most one copy queued.
        pulseRunnable = new Runnable() {
            @Override
            public void run() {
                pulse();
                if (pulse) {
                    handler.removeCallbacks(this);
                    handler.postDelayed(this, 3000);
                }
            }
        };

        // The child count includes the user's own entry, which onConnectionSuccessful writes
        // before attaching this listener.
        onlinePlayersListener = new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot dataSnapshot) {
                // getChildrenCount returns a long, so the count is narrowed to int.
                onlinePlayerCount = (int) dataSnapshot.getChildrenCount();
                onPlayerCountChanged();
                if (checkPlayers) {
                    checkOnlinePlayers(dataSnapshot);
                }
            }

            @Override
            public void onCancelled(final DatabaseError databaseError) {
            }
        };
    }

    @SuppressWarnings("unused")
    private void clearDatabase() {
        final DatabaseReference leaderboard = FirebaseDatabase.getInstance()
                .getReference().child("leaderboard");
        leaderboard.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                int count = 0;
                for (final DataSnapshot ds : dataSnapshot.getChildren()) {
                    int currentRecord = ds.child("p").getValue(Integer.class);
                    if (currentRecord > -100000) {
                        count++;
                        leaderboard.child(ds.getKey()).removeValue();
                    }
                }
                Log.d("DEBUG", "Removed " + count + " records");
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * The first pulse comes 1000 ms after this call and later ones every 3000 ms; clearing pending
     * callbacks first stops repeated calls from stacking timers.
     */
    public void startPulse() {
        pulse = true;
        handler.removeCallbacks(pulseRunnable);
        handler.postDelayed(pulseRunnable, 1000);
    }

    public void stopPulse() {
        pulse = false;
        handler.removeCallbacks(pulseRunnable);
    }

    private void pulse() {
        // Only pulses when the button is fully visible: enableRoomCreation sets alpha 1 and
        // disableRoomCreation sets 0.4, so a disabled button never pulses.
        if (newRoomButton.getAlpha() > 0.9) {
            ButtonPulse.pulse(newRoomButton);
        }
    }

    /**
     * Deletes online-player entries whose stored timestamp is more than two hours older than now,
     * using the same snapshot the count came from.
     */
    private void checkOnlinePlayers(final DataSnapshot dataSnapshot) {
        Log.d("DEBUG", "Check players");
        checkPlayers = false;
        long time = System.currentTimeMillis();
        for (DataSnapshot ds : dataSnapshot.getChildren()) {
            Object value = ds.getValue();
            if (value instanceof Long) {
                Long lastSignIn = (Long) value;
                String playerID = ds.getKey();
                // Entries older than two hours are removed (TWO_HOURS_MILLIS). Only
                // entries stored as Long timestamps are checked, so other values are never removed
                // here.
                if (lastSignIn < time - OnlineConstants.TWO_HOURS_MILLIS && playerID != null) {
                    Log.d("DEBUG", "Remove inactive player");
                    onlinePlayersRef.child(playerID).removeValue();
                }
            }
        }
    }

    private void onPlayerCountChanged() {
        // The count includes the user, so below 2 means nobody else is waiting; for example a
        // count of 3 formats the string with 2.
        if (onlinePlayerCount < 2) {
            onlinePlayerCounter.setText(R.string.noWaitingPlayer);
        } else {
            final String playersWaiting = getResources()
                    .getString(R.string.onlinePlayersCount);
            final String text
                    = String.format(Locale.getDefault(),
                    playersWaiting, onlinePlayerCount - 1);
            onlinePlayerCounter.setText(text);
        }
    }

    public boolean isShowPrivateRooms() {
        return showPrivateRooms;
    }

    /**
     * Also re-enables the hidden-rooms checkbox, undoing the lock that forceShowPrivateRooms
     * applies.
     */
    public void enableRoomCreation() {
        showHiddenRoomsCheckBox.setEnabled(true);
        newRoomButton.setOnClickListener(this);
        newRoomButton.setAlpha(1f);
        startPulse();
    }

    public void disableRoomCreation() {
        newRoomButton.setOnClickListener(null);
        newRoomButton.setAlpha(0.4f);
        stopPulse();
    }

    public void onDialogShow() {
        disableRoomCreation();
    }

    /**
     * Calls onCheckedChanged directly and also through setChecked; both post the same change, and
     * the second finds showPrivateRooms already true and does nothing.
     */
    public void forceShowPrivateRooms() {
        if (!showPrivateRooms) {
            onCheckedChanged(showHiddenRoomsCheckBox, true);
            showHiddenRoomsCheckBox.setChecked(true);
        }
        // force showing the private rooms -> disable the changing of this setting when in the waiting room
        showHiddenRoomsCheckBox.setEnabled(false);
    }

    /**
     * Posted to the handler: with a room id the user can act only on their own room and cannot
     * create another, and a private room forces private rooms to be shown; a null id enables
     * creation and every room again.
     */
    public void onUserRoomIdChanged(final String userRoomId, final boolean privateRoom) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (userRoomId != null) {
                    disableRoomCreation();
                    roomGraphicManager.enableOwnRoom();
                    if (privateRoom) {
                        forceShowPrivateRooms();
                    }
                } else {
                    enableRoomCreation();
                    roomGraphicManager.enableAllRooms();
                }
            }
        });
    }

    public void onUserRoomIdChangedNull() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                enableRoomCreation();
                roomGraphicManager.enableAllRooms();
            }
        });
    }

    /**
     * After the graphics are updated, enableRooms reapplies which rooms may be used according to
     * whether the user already has a room; an own private room forces private rooms visible so it
     * can be seen.
     */
    public void onRoomAdded(final RoomData roomData) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                roomGraphicManager.onRoomAdded(roomData);
                enableRooms();
                if (roomData.ownRoom && roomData.isPrivate()) {
                    forceShowPrivateRooms();
                }
            }
        });
    }

    public void onRoomChanged(final RoomData roomData) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                roomGraphicManager.onRoomChanged(roomData);
                enableRooms();
            }
        });
    }

    public void onRoomRemoved(final String roomId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                roomGraphicManager.onRoomRemoved(roomId);
                enableRooms();
            }
        });
    }

    /**
     * Limits interaction to the user's own room while RoomManager reports a room id, otherwise
     * enables all rooms.
     */
    private void enableRooms() {
        if (roomManager.getUserRoomId() != null) {
            Log.d("DEBUG", "has id");
            roomGraphicManager.enableOwnRoom();
        } else {
            Log.d("DEBUG", "has no id");
            roomGraphicManager.enableAllRooms();
        }
    }

    public void onUserClickedRoomActionButton(final String roomId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                roomManager.onUserClickedActionButton(roomId);
            }
        });
    }

    public void showBottomMessage(final String text, final String iconString, final int durationMs) {
        bottomMessageView.show(text, iconString, durationMs);
    }

    public void onUserHasGivenRightCode(final String roomId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                roomManager.onUserGiveRightCode(roomId);
            }
        });
    }

    public void onUserHasGivenWrongCode() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                enableRooms();
            }
        });
    }

    public void onUserWantToConnectPrivateRoom(final String roomId, final String privateRoomCode) {
        dialogs.showEnterPrivateRoomGiveCodeDialog(roomId, privateRoomCode);
    }

    public String getUserName() {
        return userDataManager.getUserName();
    }

    /**
     * First step of the creation dialog chain; each step shows the next dialog 200 ms after the
     * previous choice and carries the earlier answers forward.
     */
    public void onPlayerCountChosen(final int playerCount) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialogs.showRoundCountDialog(playerCount);
            }
        }, 200);
    }

    public void onRoundCountChosen(final int playerCount, final int roundCount) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialogs.showChoosePuzzlesDialog(playerCount, roundCount);
            }
        }, 200);

    }

    public void onPuzzleTypesChosen(final int playerCount, final int roundCount,
                                    final ArrayList<PuzzleType> selectedPuzzles) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialogs.showPrivateRoomDialog(playerCount, roundCount, selectedPuzzles);
            }
        }, 200);
    }

    /**
     * Creates a public room (null code) only if RoomManager exists and the user has no room yet,
     * so a repeated call cannot make a second room.
     */
    public void openRoom(final int playerCount, final int roundCount,
                         final ArrayList<PuzzleType> selectedPuzzles) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (roomManager != null && roomManager.getUserRoomId() == null) {
                    playSound(SoundType.START);
                    roomManager.createRoom(selectedPuzzles, playerCount, roundCount,
                            userDataManager.isNoBankrupt(),
                            userDataManager.isNoVowelTry(), null);
                }
            }
        });
    }

    /**
     * Disabling creation removes the button's click listener, so further taps do nothing until a
     * dialog is dismissed.
     */
    @Override
    public void onClick(final View view) {
        if (view == newRoomButton) {
            playSound(SoundType.CLICK);
            disableRoomCreation();
            dialogs.showPlayerCountDialog();
        }
    }

    /**
     * Restores the button, the checkbox and the pulse after a creation dialog closes.
     */
    public void onDialogDismissed() {
        enableRoomCreation();
    }

    public void onOpenPrivateRoom(final int playerCount, final int roundCount, final ArrayList<PuzzleType> selectedPuzzles) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialogs.showPrivateRoomGiveCodeDialog(playerCount, roundCount, selectedPuzzles);
            }
        }, 200);
    }

    /**
     * Same as the public overload, but passes the private-room code to createRoom.
     */
    public void openRoom(final int playerCount, final int roundCount, final ArrayList<PuzzleType> selectedPuzzles, final String code) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (roomManager != null && roomManager.getUserRoomId() == null) {
                    playSound(SoundType.START);
                    roomManager.createRoom(selectedPuzzles, playerCount, roundCount,
                            userDataManager.isNoBankrupt(),
                            userDataManager.isNoVowelTry(), code);
                }
            }
        });
    }

    /**
     * Shows the progress dialog at once; if the user still holds a room when the posted check
     * runs, it leaves the lobby, otherwise it only hides the dialog again.
     */
    public void onRoomReady(final RoomData roomData) {
        showProgressDialog();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (roomManager.getUserRoomId() != null) {
                    disableRoomCreation();
                    // Detaching the room listener and clearing the graphics stops further room
                    // events from updating the lobby while the game runs.
                    roomManager.removeListener();
                    roomGraphicManager.clear();
                    String userRoomId = roomManager.getUserRoomId();
                    final int userSlotInRoom = roomManager.getUserSlotInRoom();
                    final Intent intent = new Intent(WaitingRoomsActivity.this,
                            OnlineGameActivity.class);
                    intent.putExtra("user_index", userSlotInRoom);
                    intent.putExtra("room_id", userRoomId);
                    intent.putExtra("rc", roomData.roundCount);
                    intent.putExtra("p", roomData.playerNames);
                    intent.putExtra("nbr", roomData.noBankrupt);
                    intent.putExtra("private_room", roomData.isPrivate());
                    intent.putExtra("nvt", roomData.noVowelTry);
                    final ArrayList<String> packs = new ArrayList<>();
                    // Puzzle types are passed as their enum names, so the extra is a list of
                    // strings.
                    for (final PuzzleType puzzleType : roomData.packs) {
                        packs.add(puzzleType.name());
                    }
                    intent.putExtra("pcs", packs);
                    // Removes the user's presence entry, since they are leaving the lobby;
                    // onResume writes it again if they return.
                    onlinePlayersRef.child(mFirebaseUser.getUid()).removeValue();
                    startActivity(intent);
                    // The passive state is what onResume checks to know the user has come back
                    // from a game.
                    roomManager.setPassive();
                } else {
                    hideProgressDialog();
                }
            }
        });
    }

    @Override
    protected void onConnectionSuccessful() {
        super.onConnectionSuccessful();
        // Runs only on the first successful connection with a signed-in user; the onDisconnect
        // removal is registered before the timestamp is written, so the server deletes the entry
        // if the connection drops.
        if (onlinePlayersRef == null && mFirebaseUser != null) {
            onlinePlayersRef = getFirebaseDatabase()
                    .getReference().child(OnlineConstants.ONLINE_PLAYERS);
            onlinePlayersRef.child(mFirebaseUser.getUid())
                    .onDisconnect().removeValue();
            onlinePlayersRef.child(mFirebaseUser.getUid())
                    .setValue(System.currentTimeMillis());
            // Marked as attached at once although the listener is only added 1000 ms later, so an
            // onResume in between does not attach it a second time.
            listenerAdded = true;
            hideProgressDialog();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Removing before adding keeps at most one registration of the listener on the
                    // reference.
                    onlinePlayersRef.removeEventListener(onlinePlayersListener);
                    onlinePlayersRef.addValueEventListener(onlinePlayersListener);
                }
            }, 1000);
        }
        // RoomManager is created once, on the first successful connection, and room creation
        // becomes possible only from then on.
        if (roomManager == null) {
            roomManager = new RoomManager(this);
            enableRoomCreation();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (roomManager != null) {
            // An inactive RoomManager means the user is returning from a game, so presence is
            // written again with a new timestamp and disconnect cleanup, and room creation is
            // re-enabled.
            if (!roomManager.isActive()) {
                hideProgressDialog();
                roomManager.setActive();
                onlinePlayersRef.child(mFirebaseUser.getUid())
                        .onDisconnect().removeValue();
                onlinePlayersRef.child(mFirebaseUser.getUid())
                        .setValue(System.currentTimeMillis());
                enableRoomCreation();
            }
        }
        if (onlinePlayersRef != null) {
            // Reattaches the player-count listener that onPause detached.
            if (!listenerAdded && onlinePlayersListener != null) {
                listenerAdded = true;
                onlinePlayersRef.removeEventListener(onlinePlayersListener);
                onlinePlayersRef.addValueEventListener(onlinePlayersListener);
            }
        }
        if (userDataManager != null) {
            userDataManager.loadPoints();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (onlinePlayersRef != null) {
            // Detaches the listener while the activity is in the background; listenerAdded lets
            // onResume add it back.
            if (listenerAdded && onlinePlayersListener != null) {
                listenerAdded = false;
                onlinePlayersRef.removeEventListener(onlinePlayersListener);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        hideProgressDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // RoomManager is given the destroy callback before the presence entry is removed.
        if (roomManager != null) {
            roomManager.onActivityDestroy();
        }
        if (onlinePlayersRef != null && mFirebaseUser != null) {
            if (onlinePlayersListener != null) {
                onlinePlayersRef.removeEventListener(onlinePlayersListener);
            }
            // Deletes the user's online-player entry directly instead of waiting for the server's
            // disconnect cleanup.
            onlinePlayersRef.child(mFirebaseUser.getUid()).removeValue();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Acts only on a real change, so the duplicate call from forceShowPrivateRooms and
                // the checkbox's own callback redraw the rooms once.
                if (showPrivateRooms != isChecked) {
                    showPrivateRooms = isChecked;
                    roomGraphicManager.onPrivateRoomSettingChanged(showPrivateRooms);
                }
            }
        });
    }
}
