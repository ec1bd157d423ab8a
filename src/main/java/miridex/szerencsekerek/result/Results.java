/*
 * Keeps the single-player top ten and draws the result tables. Records are read from the given
 * preferences as a JSON array of {name, score} objects. A new score's place is found by stepping
 * past every stored score that is equal or higher. The record is inserted there, the list is cut
 * back to ten, and the array is written back together with the name. Both tables add one styled
 * TextView per line to a LinearLayout found inside the view they are given. The online table takes
 * its lines, and which one to highlight, from the leaderboard entries.
 */
package miridex.szerencsekerek.result;

import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;

import miridex.szerencsekerek.R;
import miridex.szerencsekerek.custom_views.BlackTextView;
import miridex.szerencsekerek.waiting_rooms.graphic.UserDataManager;

/**
 * The single-player records, kept best first in the "saved_games" preferences as a JSON array of
 * {name, score}, and the tables that show them and the online leaderboard.
 */
public class Results {
    /**
     * Preference key of the JSON array; the prefs passed in decide which file holds it.
     */
    static final String RECORDS = "records";
    /**
     * Preference key of the name given with the latest added record; getLastName reads it back.
     */
    static final String LAST_NAME = "record_name";
    static final int MAX_RECORDS = 10;

    /**
     * Parses the stored array in order, so index 0 is the best score. A missing key parses as
     * "[]". If the stored string is not a JSON array, the list comes back empty. If an element is
     * not an object, the elements read before it are kept.
     */
    static ArrayList<JSONObject> getRecords(SharedPreferences prefs) {
        ArrayList<JSONObject> records = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(prefs.getString(RECORDS, "[]"));
            for (int i = 0; i < array.length(); i++) records.add(array.getJSONObject(i));
        } catch (JSONException e) {
            // An unreadable table counts as empty.
        }
        return records;
    }

    /**
     * The zero-based place the score would take, or -1 when it does not make the table; a tie
     * goes below the earlier score.
     */
    public static int getRecordIndex(SharedPreferences prefs, int score) {
        return getRecordIndex(getRecords(prefs), score);
    }

    /**
     * A score of zero or less never makes the table. Example: with scores [500, 300, 300] and a
     * new 300, the loop passes all three and returns 3. With ten stored scores that are all at
     * least the new score, it reaches 10 and returns -1.
     */
    private static int getRecordIndex(ArrayList<JSONObject> records, int score) {
        if (score <= 0) return -1;
        int index = 0;
        while (index < records.size() && records.get(index).optInt("score") >= score) index++;
        return index < MAX_RECORDS ? index : -1;
    }

    public static void addRecord(SharedPreferences prefs, String name, int score) throws JSONException {
        ArrayList<JSONObject> records = getRecords(prefs);
        int index = getRecordIndex(records, score);
        if (index == -1) return;
        // The insert can push the list to eleven entries; the copy below keeps only the first
        // MAX_RECORDS, so the lowest one drops off.
        records.add(index, new JSONObject().put("name", name).put("score", score));
        JSONArray array = new JSONArray();
        for (int i = 0; i < records.size() && i < MAX_RECORDS; i++) array.put(records.get(i));
        // Written with apply(), which saves in the background. The name is saved only when the
        // score actually entered the table.
        prefs.edit().putString(RECORDS, array.toString()).putString(LAST_NAME, name).apply();
    }

    public static String getLastName(SharedPreferences prefs) {
        return prefs.getString(LAST_NAME, null);
    }

    public static void loadTable(View table, SharedPreferences prefs) {
        LinearLayout rows = table.findViewById(R.id.resultRows);
        ArrayList<JSONObject> records = getRecords(prefs);
        // With no records, a single placeholder line is shown instead of the list.
        if (records.isEmpty()) addRow(rows, rows.getResources().getString(R.string.noRecordsYet), false);
        for (int i = 0; i < records.size(); i++) {
            // Ranks are one-based, so the record at index 0 shows as "1.".
            addRow(rows, String.format(Locale.getDefault(), "%d. %s %d$", i + 1,
                    records.get(i).optString("name"), records.get(i).optInt("score")), false);
        }
    }

    public static void loadOnlineResultTable(View leaderboard,
                                             ArrayList<UserDataManager.PlayerOnLeaderboard> players) {
        LinearLayout rows = leaderboard.findViewById(R.id.leaderboardRows);
        for (UserDataManager.PlayerOnLeaderboard player : players) {
            // The rank comes from the leaderboard entry itself, not from the loop position. The
            // entry flagged user is the highlighted row.
            addRow(rows, String.format(Locale.getDefault(), "%d. %s %d", player.rank, player.name,
                    player.points), player.user);
        }
    }

    private static void addRow(LinearLayout rows, String text, boolean highlighted) {
        TextView row = new BlackTextView(rows.getContext());
        row.setText(text);
        row.setGravity(Gravity.CENTER);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        // Highlighted rows get dark blue text on a light gold background; the others get yellow
        // text and no background of their own.
        row.setTextColor(rows.getResources().getColor(highlighted ? R.color.dkblue : R.color.yellow));
        if (highlighted) row.setBackgroundColor(rows.getResources().getColor(R.color.gold_light));
        rows.addView(row);
    }
}
