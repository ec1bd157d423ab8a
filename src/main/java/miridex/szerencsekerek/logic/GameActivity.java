/*
 * Base for game screens that keeps one saved game in the private "saved_games" preferences, under
 * a key the subclass chooses. Subclasses supply that key and a JSON string snapshot of the game.
 * save writes the snapshot and removeSavedGame deletes it, and both need onCreate to have set
 * savedGamePrefs first.
 */
package miridex.szerencsekerek.logic;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;

public abstract class GameActivity extends CustomActivity {

    protected SharedPreferences savedGamePrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        savedGamePrefs = getApplicationContext().getSharedPreferences("saved_games", Context.MODE_PRIVATE);
    }

    public SharedPreferences getSavedGamePrefs(){
        return savedGamePrefs;
    }

    public abstract String getSavedGameName();

    public abstract String getSavedGameString() throws JSONException;

    public void removeSavedGame(){
        // commit writes synchronously, so the entry is already gone when this returns, while save
        // uses the asynchronous apply.
        savedGamePrefs.edit().remove(getSavedGameName()).commit();
    }

    public void onGameEnded() {
        // TO be optionally overriden
    }

    public void save() {
        try {
            // If building the string throws JSONException, nothing is written and any earlier
            // saved entry stays as it was.
            savedGamePrefs.edit().putString(getSavedGameName(), getSavedGameString()).apply();
        }catch(JSONException exc){
            Log.d("DEBUG", exc.getMessage());
        }
    }
}
