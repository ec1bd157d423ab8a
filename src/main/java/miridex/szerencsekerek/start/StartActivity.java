/*
 * Runs the main menu: six buttons route clicks either to dialogs or to game activities. A
 * self-rescheduling handler task pulses all six buttons while the screen is in the foreground.
 * Sound effects go through an optional SoundManager that exists only while the "sound" setting is
 * on, and every playback method checks it for null. Entries in the "saved_games" preferences
 * decide whether starting a single or multiplayer game first offers to continue. Launching another
 * screen shows a waiting overlay, which onResume hides again on return.
 */
package miridex.szerencsekerek.start;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import miridex.szerencsekerek.R;
import miridex.szerencsekerek.logic.MyDatabaseActivity;
import miridex.szerencsekerek.logic.data.PuzzleType;
import miridex.szerencsekerek.multiplayer.MultiplayerGameActivity;
import miridex.szerencsekerek.settings.GameConstants;
import miridex.szerencsekerek.single_player.SingleGameActivity;
import miridex.szerencsekerek.sound.SoundManager;
import miridex.szerencsekerek.sound.SoundType;
import miridex.szerencsekerek.util.ButtonPulse;
import miridex.szerencsekerek.waiting_rooms.WaitingRoomsActivity;

public class StartActivity extends MyDatabaseActivity implements View.OnClickListener, SoundManager.SoundPlayer {

    boolean landscape;

    View waitingLayout;
    TextView singleGameButton;
    TextView multiplayerButton;
    TextView resultsButton;
    TextView onlineGameButton;
    TextView infoButton;
    TextView settingsButton;

    /**
     * Holds the six menu buttons that get click listeners and pulses; loadViews fills it, so it is
     * null until init has run.
     */
    View[] buttonArray;
    boolean soundOn;
    NamesDialog namesDialog;


    /**
     * settings holds the "sound" flag that init reads and setSound writes; savedGamePrefs holds
     * saved games under keys taken from string resources.
     */
    SharedPreferences settings, savedGamePrefs;
    /**
     * Null whenever sound is off; init or setSound creates it, onResume prepares it and onPause
     * releases it.
     */
    SoundManager soundManager;

    Dialogs dialogs;
    Handler handler;
    Runnable pulseRunnable;
    /**
     * Guards the reposting inside pulseRunnable; stopPulse clears it so that a run already in
     * progress does not schedule another.
     */
    boolean pulse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        landscape = getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE;
        handler = new Handler();
        // The first pulse comes one second after startPulse, then one every three seconds while
        // pulse stays true; removing callbacks before posting keeps only one copy pending.
        pulseRunnable = new Runnable() {
            @Override
            public void run() {
                pulse();
                if (pulse) {
                    handler.removeCallbacks(this);
                    handler.postDelayed(this, 3000L);
                }
            }
        };
        // Must follow setContentView, because loadViews looks up its views in that layout.
        init();
    }


    private void startPulse() {
        pulse = true;
        // Removing any pending run first keeps repeated onResume calls from stacking several pulse
        // loops.
        handler.removeCallbacks(pulseRunnable);
        handler.postDelayed(pulseRunnable, 1000L);
    }


    private void stopPulse() {
        pulse = false;
        handler.removeCallbacks(pulseRunnable);
    }

    private void pulse() {
        for (View v : buttonArray) {
            ButtonPulse.pulse(v);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Hides the overlay shown when another activity was launched, so the buttons are visible
        // again on return.
        stopWaiting();
        startPulse();
        if (soundManager != null) soundManager.create();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopPulse();
        if (soundManager != null) soundManager.release();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops every pending pulse run so the handler no longer posts work to a destroyed
        // activity.
        handler.removeCallbacksAndMessages(null);
        dialogs.onActivityDestroy();
        if (namesDialog != null) namesDialog.onActivityDestroy();
    }


    void stopWaiting() {
        waitingLayout.setVisibility(View.GONE);
    }

    private void init() {
        settings = getApplicationContext().getSharedPreferences(
                "settings", Context.MODE_PRIVATE);
        savedGamePrefs = getApplicationContext().getSharedPreferences(
                "saved_games", Context.MODE_PRIVATE);
        // Sound defaults to off when the setting has never been saved.
        soundOn = settings.getBoolean("sound", false);
        dialogs = new Dialogs(this);
        // create() is not called here; onResume calls it, and onResume follows onCreate.
        if (soundOn) soundManager = new SoundManager(this);
        loadViews();
        setListeners();
    }

    private void loadViews() {
        singleGameButton = findViewById(R.id.singleGameButton);
        multiplayerButton = findViewById(R.id.multiplayerGameButton);
        resultsButton = findViewById(R.id.resultsButton);
        waitingLayout = findViewById(R.id.waitingLayout);
        onlineGameButton = findViewById(R.id.onlineGameButton);
        infoButton = findViewById(R.id.rulesButton);
        settingsButton = findViewById(R.id.settingsButton);
        buttonArray = new View[]{singleGameButton, multiplayerButton, onlineGameButton, infoButton, settingsButton, resultsButton};
    }

    private void setListeners() {
        for (View v : buttonArray) v.setOnClickListener(this);
        // The overlay also gets this listener, but no branch of onClick matches it, so taps on it
        // are taken and do nothing.
        waitingLayout.setOnClickListener(this);
    }


    /**
     * Saves the choice and keeps soundManager in step: turning sound on builds a manager and
     * prepares it at once instead of waiting for onResume, and turning it off releases the manager
     * and drops it.
     */
    public void setSound(boolean soundOn) {
        this.soundOn = soundOn;
        settings.edit().putBoolean("sound", soundOn).apply();
        if (this.soundOn) {
            // An existing manager is kept, so a repeated true only saves the setting.
            if (soundManager == null) {
                soundManager = new SoundManager(this);
                soundManager.create();
            }
        } else if (soundManager != null) {
            soundManager.release();
            soundManager = null;
        }
    }


    void showWaitingLayout() {
        waitingLayout.setVisibility(View.VISIBLE);
    }


    /**
     * SINGLE selects the saved_single_game key; every other type selects saved_multi_game.
     */
    public void removeSavedGame(GameConstants.GameType gameType) {
        savedGamePrefs.edit().remove(getResources().getString(
                gameType == GameConstants.GameType.SINGLE ? R.string.saved_single_game
                        : R.string.saved_multi_game)).apply();
    }


    /**
     * Hides the open dialog before recreate so that the rebuilt screen starts without it;
     * SettingsDialog calls this after switching the locale.
     */
    public void dismissDialogAndRecreate() {
        dialogs.hideShownDialog();
        recreate();
    }


    @Override
    public void onClick(View view) {
        // Single and multiplayer follow the same flow: a stored saved-game key opens the
        // continue-or-new dialog, otherwise puzzle selection opens directly.
        if (view == singleGameButton) {
            playSound(SoundType.DIALOG_APPEAR);
            if (savedGamePrefs.contains(getResources().getString(R.string.saved_single_game)))
                showNewGameOrContinueDialog(GameConstants.GameType.SINGLE);
            else dialogs.showChoosePuzzlesDialog(GameConstants.GameType.SINGLE);

        } else if (view == resultsButton) {
            playSound(SoundType.RESULTS);
            showResultDialog();
        } else if (view == multiplayerButton) {
            playSound(SoundType.DIALOG_APPEAR);
            if (savedGamePrefs.contains(getResources().getString(R.string.saved_multi_game)))
                showNewGameOrContinueDialog(GameConstants.GameType.MULTIPLAYER);
            else dialogs.showChoosePuzzlesDialog(GameConstants.GameType.MULTIPLAYER);
        } else if (view == onlineGameButton) {
            // The overlay stays up until onResume hides it on return.
            showWaitingLayout();
            playSound(SoundType.CLICK);
            startActivity(new Intent(this, WaitingRoomsActivity.class));
        } else if (view == infoButton) {
            playSound(SoundType.CLICK);
            dialogs.showInfoDialog();
        } else if (view == settingsButton) {
            playSound(SoundType.CLICK);
            dialogs.showSettingsDialog();
        }
    }

    private void showResultDialog() {
        dialogs.showResultDialog();
    }

    private void showNewGameOrContinueDialog(GameConstants.GameType gameType) {
        dialogs.showNewGameOrContinueDialog(gameType);
    }



    /**
     * Shows the overlay, then passes the puzzle choices as enum names; for example, a list of two
     * types becomes a two-element String array under "types".
     */
    void startSingleGame(ArrayList<PuzzleType> puzzleTypes) {
        showWaitingLayout();
        Intent i = new Intent(this, SingleGameActivity.class);
        i.putExtra("types", getTypeNamesString(puzzleTypes));
        startActivity(i);
    }

    private void startMultiGame(ArrayList<PuzzleType> puzzleTypes, ArrayList<String> playerNames) {
        showWaitingLayout();
        Intent i = new Intent(this, MultiplayerGameActivity.class);
        i.putExtra("types", getTypeNamesString(puzzleTypes));
        // toArray(new String[0]) gives a String[] of the list's size, which is sent as a
        // string-array extra.
        i.putExtra("player_names", playerNames.toArray(new String[0]));
        startActivity(i);
    }

    /**
     * Converts each enum with name() in list order; an empty list gives an empty array, and a null
     * entry throws NullPointerException.
     */
    private String[] getTypeNamesString(ArrayList<PuzzleType> puzzleTypes) {
        int size = puzzleTypes.size();
        String[] types = new String[size];
        for (int i = 0; i < size; i++) types[i] = puzzleTypes.get(i).name();
        return types;
    }

    void showNamesDialog(ArrayList<PuzzleType> puzzleTypes) {
        // Does nothing once the activity is finishing.
        if (isFinishing()) return;
        // The reference is kept so that onDestroy can notify the dialog; onNamesDialogClosed
        // clears it.
        namesDialog = new NamesDialog(this, puzzleTypes);
        namesDialog.show();
    }

    void onNamesDialogClosed() {
        namesDialog = null;
    }

    /**
     * Forwards to the private startMultiGame, which adds both lists to the intent.
     */
    public void onNameChooseReady(ArrayList<PuzzleType> puzzleTypes, ArrayList<String> playerNames){
        startMultiGame(puzzleTypes, playerNames);
    }

    /**
     * Each SoundPlayer method does nothing while soundManager is null, that is, while sound is
     * off.
     */
    @Override
    public void playSound(SoundType soundType) {
        if (soundManager != null) soundManager.playSoundEffect(soundType);
    }

    @Override
    public void startPlay(SoundType soundType) {
        if (soundManager != null) soundManager.startPlay(soundType);
    }

    @Override
    public void stopPlay(SoundType soundType) {
        if (soundManager != null) soundManager.stopPlay(soundType);
    }
}
