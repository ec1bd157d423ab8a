/*
 * Hosts the multiplayer game screen. It reads the no-bankrupt and round-count settings, then
 * either starts a new MultiGame from intent extras (puzzle type names and player names) or
 * rebuilds one from the saved JSON. It closes if there is no saved JSON or it cannot be parsed.
 * When the game finishes, the saved game is removed, the players are ranked by stored cash
 * (highest first) and the result dialog is shown.
 */
package miridex.szerencsekerek.multiplayer;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;

import miridex.szerencsekerek.R;
import miridex.szerencsekerek.logic.GameActivity;
import miridex.szerencsekerek.logic.data.PuzzleType;
import miridex.szerencsekerek.logic.game.Player;
import miridex.szerencsekerek.logic.game.Wheel;
import miridex.szerencsekerek.saved_game.MultiGameData;
import miridex.szerencsekerek.sound.SoundType;
import miridex.szerencsekerek.start.dialogs.SettingsDialog;

import org.json.JSONException;

public class MultiplayerGameActivity extends GameActivity {
    /**
     * When true, getWheelType picks the wheel without bankrupt slots.
     */
    boolean noBankrupt;
    int roundCount;
    MultiGame game;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiplayer_game);

        //init ad
        if (!adFree)
            loadInterstitial(getResources().getString(R.string.ad_id_interstitial_single));

        //init settings
        noBankrupt = settings.getBoolean("no_bankrupt", false);
        // The stored setting is an index into ROUND_COUNTS, defaulting to ROUND_COUNT_DEFAULT.
        roundCount = SettingsDialog.ROUND_COUNTS[settings.getInt("roc", SettingsDialog.ROUND_COUNT_DEFAULT)];
        loadScreenData();

        //load game
        Intent intent = getIntent();
        if (intent.hasExtra("types") && intent.hasExtra("player_names")) {
            String[] typeStrings = intent.getStringArrayExtra("types");
            // Dropping "types" means a later onCreate with this same intent fails the hasExtra
            // check and restores the saved game instead of starting over.
            intent.removeExtra("types");
            ArrayList<PuzzleType> types = new ArrayList<>();
            for (String str : typeStrings) {
                // PuzzleType.valueOf throws for a name that matches no constant.
                types.add(PuzzleType.valueOf(str));
            }
            String[] names = intent.getStringArrayExtra("player_names");
            game = new MultiGame(this, types, names);
        } else {
            //Load saved game
            String jsonString = savedGamePrefs.getString(getSavedGameName(), null);
            // There is no new-game extra and no saved game, so there is nothing to show.
            if (jsonString == null) {
                finish();
                return;
            }
            try {
                MultiGameData data = new MultiGameData(jsonString);
                game = new MultiGame(this, data);
            } catch (JSONException e) {
                // Unparseable save data is logged, and the activity closes instead of running a
                // half-built game.
                Log.d("DEBUG", e.getMessage());
                finish();
            }
        }
    }

    /**
     * Called when a restored game had already finished its last puzzle. The given list is sorted
     * in place, ascending by stored cash and then reversed, so the richest player ranks first;
     * unlike onGameEnded, no interstitial is scheduled.
     */
    public void onLastGameEnded(ArrayList<Player> players) {
        removeSavedGame();
        Collections.sort(players, new PlayerComparer());
        Collections.reverse(players);
        playSound(SoundType.RESULTS);
        MultiplayerResultDialog.show(this, players);
    }

    @Override
    public void onGameEnded() {
        removeSavedGame();
        ArrayList<Player> players = game.getPlayers();
        Collections.sort(players, new PlayerComparer());
        Collections.reverse(players);
        playSound(SoundType.RESULTS);
        // The ad is delayed 1000 ms so the results dialog and sound come first.
        showInterstitialAdDelayed(1000);
        MultiplayerResultDialog.show(this, players);
    }

    @Override
    public Wheel.WheelType getWheelType() {
        return noBankrupt ? Wheel.WheelType.MULTIPLAYER_NO_BANKRUPT : Wheel.WheelType.MULTIPLAYER;
    }

    @Override
    public String getSavedGameName() {
        return getResources().getString(R.string.saved_multi_game);
    }

    @Override
    public void onBackPressed() {
        // The game gets the first chance to handle back; the activity's default back handling runs
        // only if the game reports it did not handle it.
        if (!game.onBackPressed())
            super.onBackPressed();
    }

    @Override
    public String getSavedGameString() throws JSONException {
        // The current game state is serialized through MultiGameData, the same format read back in
        // onCreate.
        return new MultiGameData(game).getAsString();
    }
}//end of class
