/*
 * Runs the single-player game screen. It reads the no-bankrupt and round-count settings and then
 * either starts a new SingleGame from the "types" extra or restores the one saved under
 * getSavedGameName. If there is no save, or the save cannot be parsed, the activity closes.
 * getSavedGameString returns the current game as MultiGameData JSON.
 */
package miridex.szerencsekerek.single_player;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;

import java.util.ArrayList;

import miridex.szerencsekerek.R;
import miridex.szerencsekerek.logic.GameActivity;
import miridex.szerencsekerek.logic.data.PuzzleType;
import miridex.szerencsekerek.logic.game.Wheel;
import miridex.szerencsekerek.saved_game.MultiGameData;
import miridex.szerencsekerek.start.dialogs.SettingsDialog;

/**
 * The single-player game: a new one from the "types" extra, else the saved one.
 */
public class SingleGameActivity extends GameActivity {
    boolean noBankrupt;
    int roundCount;
    SingleGame game;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_game);

        // adFree comes from the base activity; the interstitial is loaded only when it is false.
        if (!adFree)
            loadInterstitial(getResources().getString(R.string.ad_id_interstitial_single));

        noBankrupt = settings.getBoolean("no_bankrupt", false);
        // The "roc" setting stores a position in ROUND_COUNTS, not the count itself.
        roundCount = SettingsDialog.ROUND_COUNTS[settings.getInt("roc", SettingsDialog.ROUND_COUNT_DEFAULT)];
        // Loaded before either SingleGame constructor runs.
        loadScreenData();

        Intent intent = getIntent();
        if (intent.hasExtra("types")) {
            String[] typeStrings = intent.getStringArrayExtra("types");
            // A recreated activity then continues the saved game instead of starting anew.
            intent.removeExtra("types");
            ArrayList<PuzzleType> types = new ArrayList<>();
            for (String str : typeStrings) {
                // valueOf throws IllegalArgumentException for a name that is not a PuzzleType
                // constant.
                types.add(PuzzleType.valueOf(str));
            }
            game = new SingleGame(this, types);
        } else {
            String jsonString = savedGamePrefs.getString(getSavedGameName(), null);
            if (jsonString == null) {
                // No saved game to continue: close the activity, and return so no game is built.
                finish();
                return;
            }
            try {
                game = new SingleGame(this, new MultiGameData(jsonString));
            } catch (JSONException e) {
                Log.d("DEBUG", e.getMessage());
                finish();
            }
        }
    }

    @Override
    public Wheel.WheelType getWheelType() {
        // The no-bankrupt setting picks between the two single-player wheels.
        return noBankrupt ? Wheel.WheelType.SINGLE_PLAYER_NO_BANKRUPT : Wheel.WheelType.SINGLE_PLAYER;
    }

    @Override
    public String getSavedGameName() {
        return getResources().getString(R.string.saved_single_game);
    }

    @Override
    public String getSavedGameString() throws JSONException {
        // Builds a new snapshot of the game's current state on each call.
        return new MultiGameData(game).getAsString();
    }

    @Override
    public void onBackPressed() {
        // The game gets the back press first; the default back handling runs only when there is no
        // game or the game does not handle it.
        if (game == null || !game.onBackPressed())
            super.onBackPressed();
    }
}
