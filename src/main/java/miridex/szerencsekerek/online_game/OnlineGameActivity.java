/*
 * Drives an online match screen. Once the connection succeeds, loadGame reads the game setup from
 * the intent, stamps the room's ts and creates the players manager and waiting-room cleaner. The
 * main player then picks puzzle indices and writes them, while the other players listen for them.
 * onPuzzlesArrived turns the indices into puzzles, creates the game manager and step handler, and
 * starts the game. Entries under "ready" gate onAllPlayersReady, opponents' steps are dispatched
 * to the game manager, and player exits recheck the ready count. When the game ends, results are
 * shown and points are added locally; chat mode drops the game manager.
 */
package miridex.szerencsekerek.online_game;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;

import miridex.szerencsekerek.R;
import miridex.szerencsekerek.logic.data.Table;
import miridex.szerencsekerek.logic.game.Player;
import miridex.szerencsekerek.logic.game.Puzzle;
import miridex.szerencsekerek.logic.game.Wheel;
import miridex.szerencsekerek.multiplayer.PlayerComparer;
import miridex.szerencsekerek.online.OnlineActivity;
import miridex.szerencsekerek.sound.SoundType;
import miridex.szerencsekerek.util.CustomTitle;
import miridex.szerencsekerek.waiting_rooms.logic.OnlineConstants;

public class OnlineGameActivity extends OnlineActivity implements WaitingRoomCleaner.PlayerExitListener {

    OnlineGameData onlineGameData;
    OnlineStepHandler stepHandler;
    WaitingRoomCleaner waitingRoomCleaner;
    OnlinePlayersManager playersManager;

    ValueEventListener readyListener, puzzleListener;
    DatabaseReference gameRoomRef;

    /**
     * Child count of the "ready" node as last seen, compared against the online player count; it
     * is reset to 0 once everyone is ready.
     */
    int readyPlayersCount;
    /**
     * alreadyLoaded stops loadGame from running again if onConnectionSuccessful fires more than
     * once.
     */
    boolean alreadyLoaded = false, chatMode, noBankrupt, noVowelTry;
    OnlineGameManager gameManager;
    SharedPreferences onlinePrefs;

    public static final String CHAT = "chat";
    Chat chat;

    /**
     * Posted by onNewGame to load a fresh interstitial a second after a new game begins.
     */
    protected Runnable loadAdRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_game);
        chatMode = false;

        if (!adFree) loadInterstitial(getResources().getString(R.string.ad_id_interstitial));
        loadAdRunnable = new Runnable() {
            @Override
            public void run() {
                if (!adFree) loadInterstitial(getResources().getString(R.string.ad_id_interstitial));
            }
        };
        // Local store for the running "user_points" total that onGameEnded adds to.
        onlinePrefs = getApplicationContext().getSharedPreferences("online_user_data", Context.MODE_PRIVATE);

        noBankrupt = getIntent().getBooleanExtra("nbr", false);
        noVowelTry = getIntent().getBooleanExtra("nvt", false);

        loadScreenData();

        puzzleListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                String str = snapshot.getValue(String.class);   //e.g. "12;;6;;98;;441"
                // A null value means nothing has been written yet, so the listener stays attached
                // until a real string comes.
                if (str != null) onPuzzlesArrived(str);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        };

        readyListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull final DataSnapshot dataSnapshot) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Re-counted on every change. With 3 players online, the third ready entry
                        // triggers the start, and the listener detaches so later changes cannot
                        // trigger it again.
                        readyPlayersCount = (int)dataSnapshot.getChildrenCount();
                        // The >= still fires when players who already marked ready have since
                        // left.
                        if (!gameManager.isInGame() && readyPlayersCount >= playersManager.getOnlinePlayersCount()) {
                            gameRoomRef.child("ready").removeEventListener(readyListener);
                            readyPlayersCount = 0;
                            hideProgressDialog();
                            gameManager.onAllPlayersReady();
                        }
                    }
                });
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        };
    }

    public void onNewGame() {
        handler.postDelayed(loadAdRunnable, 1_000);
    }

    ///////////////////////////////
    // Connecting to other users //
    ///////////////////////////////

    @Override
    protected void onConnectionSuccessful() {
        super.onConnectionSuccessful();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The handler post is guarded so a repeated callback or a closing screen does not
                // build a second game.
                if (alreadyLoaded || isFinishing()) return;
                alreadyLoaded = true;
                loadGame();
            }
        });
    }

    private void loadGame() {
        onlineGameData = new OnlineGameData(getIntent());

        // Without a database or a room id no game can be joined, so the screen closes.
        if (mFirebaseDatabase == null || onlineGameData.roomId == null) {
            Toast.makeText(this, R.string.couldNotConnectToServer, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        gameRoomRef = mFirebaseDatabase.getReference().child(OnlineConstants.GAME_ROOMS).child(onlineGameData.roomId);
        // Stamps the room with the current time, the ts child that GameRoomCleaner checks for age
        // and for game data without a timestamp.
        gameRoomRef.child("ts").setValue(System.currentTimeMillis());

        playersManager = new OnlinePlayersManager(gameRoomRef, onlineGameData);
        // Watches this room's entry in the private or public waiting-room list, plus the game
        // room's "p" children, and reports exits through onPlayerExit.
        waitingRoomCleaner = new WaitingRoomCleaner(
                this,
                getFirebaseDatabase().getReference().child(onlineGameData.privateRoom ? OnlineConstants.WAITING_ROOMS_PRIVATE : OnlineConstants.WAITING_ROOMS).child(onlineGameData.roomId),
                gameRoomRef.child("p"),
                onlineGameData.userIndex,
                onlineGameData.playerNames.length
        );

        showProgressDialog();

        // Only the main player chooses puzzles; the others wait for the string it writes.
        if (playersManager.isUserMainPlayer())
            sendPuzzlePack();
        else
            addPuzzleListener();
    }

    public void sendPuzzlePack() {
        ArrayList<Puzzle> wholePack = loadPack(onlineGameData.roundCount, onlineGameData.puzzleTypes);
        StringBuilder str = new StringBuilder();

        //Each puzzle will be send by its index
        for (int i = 0; i < onlineGameData.roundCount; i++) {
            // Indices are joined with ";;" only between entries: three rounds with indices 4, 17,
            // 9 give "4;;17;;9".
            str.append(wholePack.get(i).getIndex());
            if (i < onlineGameData.roundCount - 1)
                str.append(";;");
        }

        gameRoomRef.child("puzzles").setValue(str.toString());
        // The main player uses its own string straight away rather than waiting for its write to
        // come back through a listener.
        onPuzzlesArrived(str.toString());
    }

    private void addPuzzleListener() {
        gameRoomRef.child("puzzles").addValueEventListener(puzzleListener);
    }

    public int getOnlinePlayersCount() {
        return playersManager != null ? playersManager.getOnlinePlayersCount() : 0;
    }

    public void onPuzzlesArrived(String str) {
        hideProgressDialog();
        // Detached first so a later write to "puzzles" cannot build a second game manager.
        gameRoomRef.child("puzzles").removeEventListener(puzzleListener);
        ArrayList<Puzzle> pack = new ArrayList<>();
        String[] split = str.split(";;");
        // Each part is parsed as an int index and looked up in the local database; a non-numeric
        // part throws NumberFormatException.
        for (String s : split)
            pack.add(Table.getPuzzle(this, mDb, Integer.parseInt(s)));

        gameManager = new OnlineGameManager(this, onlineGameData, pack);
        stepHandler = new OnlineStepHandler(this, gameRoomRef.child("steps"), onlineGameData.userIndex);

        // The main player also triggers the cleanup of stale game rooms, once per arrived pack.
        if (playersManager.isUserMainPlayer())
            GameRoomCleaner.run(getFirebaseDatabase().getReference().child(OnlineConstants.GAME_ROOMS));

        gameManager.start();
    }

    public void onUserReady() {
        showProgressDialog();
        // The ready listener is attached only inside the completion callback, so its first
        // snapshot already counts this user. The callback runs whether or not the write failed.
        gameRoomRef.child("ready").child(mFirebaseUser.getUid()).setValue(true, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError error, DatabaseReference ref) {
                gameRoomRef.child("ready").addValueEventListener(readyListener);
            }
        });
    }

    //////////////////////////////////////
    // Sending information to other one //
    //////////////////////////////////////

    public void sendStep(OnlineStepHandler.StepType type,String value) {
        stepHandler.sendStep(type, value);
    }

    public void onGameStart() {
        //We should also remove the ready values, as we no longer count ready-connected players
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                gameRoomRef.child("ready").removeValue();
            }
        }, 500);
    }

    ////////////////////////////////////
    // Receiving information from the //
    //      other player context      //
    ////////////////////////////////////

    public void onStepArrived(OnlineStepHandler.StepType type, String value) {
        // Steps are ignored before the pack has arrived, after the whole game ended, and in chat
        // mode, where gameManager is null.
        if (gameManager == null || gameManager.fullGameEnded) return;

        hideProgressDialog();

        switch (type) {
            case CHOOSE_CONSONANT:
                // Numeric step values are parsed here; a malformed value throws before the manager
                // sees it.
                gameManager.onOpponentHasChosenConsonant(Integer.parseInt(value));
                break;
            case BUY_VOWEL_WINDOW_OPEN:
                gameManager.onOpponentPlansVowelBuy();
                break;
            case BUY_VOWEL:
                gameManager.onOpponentBoughtVowel(Integer.parseInt(value));
                break;
            case GUESS_WINDOW_OPEN:
                gameManager.onOpponentPlansGuess();
                break;
            case GUESS:
                gameManager.onOpponentGuessed(value);
                break;
            case WINDOW_CLOSED:
                gameManager.onOpponentClosedCurrentDialog();
                break;
            case SPIN_START:
                gameManager.onOpponentSpinStarted();
                break;
            case SPIN_READY:
                gameManager.onOpponentSpinReady(Integer.parseInt(value));
                break;
            case GIVE_UP:
                gameManager.onOpponentGaveUp();
                break;
            case USED_TOKEN:
                gameManager.onOpponentChooseToSpinAgain();
                break;
            case ROUND_ENDED:
                gameManager.onOpponentRoundEnded();
        }

    }

    ////////////////////////////
    // General things to care //
    ////////////////////////////

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each helper is checked for null because loadGame may never have run, or may have stopped
        // before creating them.
        if (waitingRoomCleaner != null) waitingRoomCleaner.onActivityDestroy();
        if (playersManager != null) playersManager.onActivityDestroy();
        if (stepHandler != null) stepHandler.onActivityDestroy();
        if (gameRoomRef != null) {
            gameRoomRef.child("ready").removeEventListener(readyListener);
            gameRoomRef.child("puzzles").removeEventListener(puzzleListener);
        }
    }

    public boolean isProgressBarVisible() {
        return findViewById(R.id.progressBar).getVisibility() == View.VISIBLE;
    }

    /**
     * Called when this user is dropped for inactivity. It tears down the same listeners as
     * onDestroy, then shows a dialog whose every exit path closes the screen.
     */
    public void onUserExit() {

        hideProgressDialog();
        if (waitingRoomCleaner != null) waitingRoomCleaner.onActivityDestroy();
        if (playersManager != null) playersManager.onActivityDestroy();
        if (stepHandler != null) stepHandler.onActivityDestroy();
        if (gameRoomRef != null) {
            gameRoomRef.child("ready").removeEventListener(readyListener);
            gameRoomRef.child("puzzles").removeEventListener(puzzleListener);
        }

        // Already closing, so no dialog is shown.
        if (isFinishing()) return;

        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogTheme))
                .setCustomTitle(CustomTitle.getCustomDialogTitleWithIcon(this, R.string.gameEndInactiveTitle, 24, "\uf119"))
                .setMessage(R.string.gameEndInactiveMessage)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Checking isFinishing stops a second finish call when clicking OK also
                        // triggers dismiss.
                        if (!isFinishing()) finish();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (!isFinishing()) finish();
                    }
                })
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!isFinishing()) finish();
                    }
                })
                .show();

    }

    // Interface

    // The listener is accessed by the WaitingRoomCleaner class
    @Override
    public void onPlayerExit(final int index) {
        // Work is posted to the handler and runs later, not inside the cleaner's callback.
        handler.post(new Runnable() {
            @Override
            public void run() {

                // gameManager is null before puzzles arrive and in chat mode, so only the players
                // manager and the chat are updated then.
                if (gameManager != null) gameManager.onPlayerExited(index);
                String playerName = playersManager.onPlayerExited(index);

                if (chatMode && chat != null) {
                    chat.onPlayerExited(playerName);
                    chat.setOnlinePlayerNames();
                }

                // A departure can complete the ready set. With 3 online and 2 ready, the third
                // player leaving makes the online count 2, which matches the ready count, so the
                // game starts.
                if (gameManager != null && !gameManager.isInGame() && playersManager.getOnlinePlayersCount() == readyPlayersCount) {
                    hideProgressDialog();
                    gameManager.onAllPlayersReady();
                }

            }
        });
    }

    public void onGameEnded(ArrayList<Player> orderedPlayers, Player user, boolean endedNormally) {
        Collections.sort(orderedPlayers, new PlayerComparer());
        // Reversing PlayerComparer's order puts at index 0 the player it ranks last, and that
        // player counts as the winner below.
        Collections.reverse(orderedPlayers);

        playSound(SoundType.RESULTS);
        OnlineGameResultDialog.show(this, orderedPlayers, user, endedNormally);

        int points = onlinePrefs.getInt("user_points", 0);
        // The winner check compares references. A winning user with 1,500 stored cash gains 3,000
        // points; any other user gains 1,500.
        int addedPoints = orderedPlayers.get(0) == user ? user.getStoredCash() * 2 : user.getStoredCash();
        onlinePrefs.edit().putInt("user_points", points + addedPoints).apply();
    }

    public void onUserWantsToChat() {

        if (gameRoomRef == null || onlineGameData == null) {
            finish();
            return;
        }

        chatMode = true;
        // Dropping the manager sends back presses and incoming steps down the chat path.
        gameManager = null;
        chat = new Chat(this, gameRoomRef.child(CHAT), onlineGameData.playerNames[onlineGameData.userIndex]);

    }

    @Override
    public Wheel.WheelType getWheelType() {
        // Chosen from the "nbr" intent extra read in onCreate.
        return noBankrupt ? Wheel.WheelType.MULTIPLAYER_NO_BANKRUPT : Wheel.WheelType.MULTIPLAYER;
    }

    @Override
    public void onBackPressed() {
        if (chatMode && chat != null) {
            // With no one else online the user leaves the chat at once, after the interstitial,
            // without confirming.
            if (playersManager == null || playersManager.getOnlinePlayersCount() <= 1) {
                showInterstitialAd();
                finish();
            } else
                new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogTheme))
                        .setCustomTitle(CustomTitle.getCustomDialogTitleWithIcon(this, R.string.exitDialogTitle, 24, "\uf52b"))
                        .setMessage(R.string.doYouWantToExitChat)
                        .setNeutralButton(R.string.cancel, null)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showInterstitialAd();
                                finish();
                            }
                        })
                        .show();
        } else {
            // A true result from the manager means it handled the press; only a null manager falls
            // through to the default back action, and false asks for confirmation.
            if (gameManager == null || gameManager.onBackPressed()) {
                if (gameManager == null) super.onBackPressed();
            } else
                new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogTheme))
                        .setCustomTitle(CustomTitle.getCustomDialogTitleWithIcon(this, R.string.exitDialogTitle, 24, "\uf52b"))
                        .setMessage(R.string.doYouWantToExitGame)
                        .setNeutralButton(R.string.cancel, null)
                        .setPositiveButton(R.string.exitButton, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .show();
        }
    }

}
