/*
 * Adds scores to the records table in the "saved_games" preferences and checks its order, the rank
 * a score would get, the ten-row limit and the last name entered.
 */
package miridex.szerencsekerek.result;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResultsTest {
    final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("saved_games", Context.MODE_PRIVATE);

    @Test
    public void recordsStayBestFirstAndKeepTen() throws JSONException {
        assertEquals(-1, Results.getRecordIndex(prefs, 0));
        for (int i = 1; i <= 10; i++) Results.addRecord(prefs, "P" + i, i * 100);
        assertEquals("P10", Results.getRecords(prefs).get(0).optString("name"));
        // A tie goes below the earlier score; too low a score does not make the table.
        assertEquals(6, Results.getRecordIndex(prefs, 500));
        assertEquals(-1, Results.getRecordIndex(prefs, 100));
        Results.addRecord(prefs, "New", 550);
        assertEquals(10, Results.getRecords(prefs).size());
        // 550 goes in after P6's 600 at index 5 and pushes P1 out, so P2 ends up tenth.
        assertEquals("New", Results.getRecords(prefs).get(5).optString("name"));
        assertEquals("P2", Results.getRecords(prefs).get(9).optString("name"));
        assertEquals("New", Results.getLastName(prefs));
    }
}
