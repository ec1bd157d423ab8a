/*
 * Turns a game into one JSON object and back. The Game constructor reads the players, the puzzles
 * and the turn state into fixed keys, and getAsString gives the text to store. The String
 * constructor parses that text, and apply rebuilds Player and Puzzle objects from it and hands
 * everything to Game.restore. For a MultiGame, both directions also handle the active players, the
 * last winner and the before-choose flag. The keys written and read must stay the same, because
 * apply uses the throwing getters, so a missing key aborts the restore with a JSONException.
 */
package miridex.szerencsekerek.saved_game;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import miridex.szerencsekerek.logic.CustomActivity;
import miridex.szerencsekerek.logic.data.PuzzleType;
import miridex.szerencsekerek.logic.game.Game;
import miridex.szerencsekerek.logic.game.Player;
import miridex.szerencsekerek.logic.game.Puzzle;
import miridex.szerencsekerek.multiplayer.MultiGame;

/**
 * A saved game as one JSON object: every field a loading game constructor reads. The multiplayer
 * fields are written only for a MultiGame; the single-player game saves the rest the same way.
 */
public class MultiGameData {
    /**
     * Used both when saving and when loading; the constructor chosen decides which.
     */
    private final JSONObject json;

    public MultiGameData(String jsonString) throws JSONException {
        json = new JSONObject(jsonString);
    }

    /**
     * The player order is saved as it is, because the active players are stored below as positions
     * in this same list.
     */
    public MultiGameData(Game game) throws JSONException {
        json = new JSONObject();
        JSONArray players = new JSONArray();
        for (Player player : game.getPlayers()) {
            players.put(new JSONObject().put("name", player.getName())
                    .put("stored", player.getStoredCash())
                    .put("round", player.getRoundCash())
                    .put("tokens", player.getTokenCount()));
        }
        JSONArray puzzles = new JSONArray();
        for (Puzzle puzzle : game.getPuzzles()) {
            puzzles.put(new JSONObject().put("index", puzzle.getIndex())
                    .put("type", puzzle.getType().name())
                    .put("text", puzzle.getText()));
        }
        json.put("players", players)
                .put("puzzles", puzzles)
                .put("current", game.getCurrentPlayerNum())
                .put("starter", game.getStarterPlayerNum())
                .put("roundCount", game.getRoundCount())
                .put("inGame", game.isInGame())
                .put("lastSpin", game.getLastSpinValue())
                .put("spinCount", game.getSpinCountInRound())
                .put("consonants", new JSONArray(game.getChosenConsonants()))
                .put("vowels", new JSONArray(game.getChosenVowels()));
        if (game instanceof MultiGame) {
            MultiGame multiGame = (MultiGame) game;
            JSONArray active = new JSONArray();
            // Example: with players [A, B, C] and active players [A, C], the array becomes [0, 2].
            for (Player player : multiGame.getActivePlayersInRound()) {
                active.put(game.getPlayers().indexOf(player));
            }
            json.put("active", active)
                    .put("lastWinner", multiGame.getLastWinner())
                    .put("beforeChoose", multiGame.isPlayerBeforeChoose());
        }
    }

    /**
     * Replaces the game's players and puzzles with new objects rebuilt from the JSON. A save made
     * from a non-multiplayer game has no "active" key, so applying it to a MultiGame throws at
     * that point.
     */
    public void apply(CustomActivity activity, Game game) throws JSONException {
        ArrayList<Player> players = new ArrayList<>();
        JSONArray playersJson = json.getJSONArray("players");
        for (int i = 0; i < playersJson.length(); i++) {
            JSONObject player = playersJson.getJSONObject(i);
            players.add(new Player(player.getString("name"), player.getInt("stored"),
                    player.getInt("round"), player.getInt("tokens")));
        }
        ArrayList<Puzzle> puzzles = new ArrayList<>();
        JSONArray puzzlesJson = json.getJSONArray("puzzles");
        for (int i = 0; i < puzzlesJson.length(); i++) {
            JSONObject puzzle = puzzlesJson.getJSONObject(i);
            // Each Puzzle is rebuilt with the activity as well as its saved index, type and text.
            puzzles.add(new Puzzle(activity, puzzle.getInt("index"),
                    PuzzleType.valueOf(puzzle.getString("type")), puzzle.getString("text")));
        }
        // restore gets the full rebuilt lists first. The multiplayer fields below refer to those
        // same Player objects.
        game.restore(players, puzzles, json.getInt("current"), json.getInt("starter"),
                json.getInt("roundCount"), json.getBoolean("inGame"), json.getInt("lastSpin"),
                json.getInt("spinCount"), getIntList("consonants"), getIntList("vowels"));
        if (game instanceof MultiGame) {
            MultiGame multiGame = (MultiGame) game;
            ArrayList<Player> active = new ArrayList<>();
            // The indices point into the freshly built players list. An index outside it throws
            // IndexOutOfBoundsException, not JSONException.
            for (int index : getIntList("active")) active.add(players.get(index));
            multiGame.setActivePlayersInRound(active);
            multiGame.setLastWinner(json.getInt("lastWinner"));
            multiGame.setPlayerBeforeChoose(json.getBoolean("beforeChoose"));
        }
    }

    /**
     * Throws JSONException if the key is missing or any element cannot be read as an int.
     */
    private ArrayList<Integer> getIntList(String key) throws JSONException {
        ArrayList<Integer> list = new ArrayList<>();
        JSONArray array = json.getJSONArray(key);
        for (int i = 0; i < array.length(); i++) list.add(array.getInt(i));
        return list;
    }

    public String getAsString() {
        return json.toString();
    }
}
