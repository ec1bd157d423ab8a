/*
 * Caches puzzle counts per category in a static map keyed by the enum name, so Table is queried
 * only the first time each category is asked for. The array overload adds up these cached counts.
 * The map is never cleared, so later changes to the database go unseen while the process lives.
 */
package miridex.szerencsekerek.logic.data;

import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

public class PuzzleCountData {

    private static HashMap<String, Integer> puzzleCount = new HashMap<>();

    public static int getPuzzleCount(PuzzleType cat, SQLiteDatabase mDb) {
        if(!puzzleCount.containsKey(cat.name())){
            int count = Table.getPuzzleTypeQuestionCount(mDb, cat);
            puzzleCount.put(cat.name(), count);
            return count;
        }else{
            return puzzleCount.get(cat.name()).intValue();
        }
    }

    public static int getPuzzleCount(PuzzleType[] types, SQLiteDatabase mDb){
        int counter = 0;
        for(PuzzleType act : types)
            counter += getPuzzleCount(act, mDb);

        return counter;
    }


}
