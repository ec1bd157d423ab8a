/*
 * Static queries against a SQLite database supplied by the caller, with the id and the type passed
 * as bound ? arguments. getPuzzle turns one row into a Puzzle, getAllIndices collects the ids of
 * one type in cursor order, and getPuzzleTypeQuestionCount counts matching rows without reading
 * them.
 */
package miridex.szerencsekerek.logic.data;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import miridex.szerencsekerek.logic.game.Puzzle;

/**
 * Queries of the puzzle table shipped in assets: puzzles(id, type, text), type being a PuzzleType
 * name.
 */
public class Table {
    private static final String TABLE = "puzzles";

    /**
     * Returns null when no puzzle has this id.
     */
    public static Puzzle getPuzzle(Context context, SQLiteDatabase db, int index) {
        // Only the first matching row is read.
        Cursor cursor = db.rawQuery("SELECT type, text FROM " + TABLE + " WHERE id = ?",
                new String[]{String.valueOf(index)});
        try {
            if (!cursor.moveToFirst()) return null;
            // PuzzleType.valueOf throws when the stored type is not an enum constant name; the
            // finally block still closes the cursor.
            return new Puzzle(context, index, PuzzleType.valueOf(cursor.getString(0)), cursor.getString(1));
        } finally {
            cursor.close();
        }
    }

    /**
     * Gives an empty list when the type has no rows.
     */
    public static ArrayList<Integer> getAllIndices(SQLiteDatabase db, PuzzleType type) {
        ArrayList<Integer> indices = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT id FROM " + TABLE + " WHERE type = ?", new String[]{type.name()});
        try {
            while (cursor.moveToNext()) indices.add(cursor.getInt(0));
        } finally {
            cursor.close();
        }
        return indices;
    }

    public static int getPuzzleTypeQuestionCount(SQLiteDatabase db, PuzzleType type) {
        return (int) DatabaseUtils.queryNumEntries(db, TABLE, "type = ?", new String[]{type.name()});
    }
}
