/*
 * Base activity that opens the bundled puzzle database, loads the letter sets from resources and
 * hands out puzzles so that no puzzle in a category repeats until the category has been used up.
 * onCreate must run before anything else: it sets questionPrefs, then the helper and mDb, then the
 * letter arrays, and only then OnlineConstants. For each category, a shuffled queue of row indices
 * is kept in the "question_prefs" preferences as a JSON array under the category's name().
 * getNextIndexFromType takes the head of that queue, and createQuestionsArray refills it when it
 * is missing or empty. loadPack draws from the chosen categories in turn and returns the pack in
 * shuffled order.
 */
package miridex.szerencsekerek.logic;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import miridex.szerencsekerek.R;
import miridex.szerencsekerek.logic.data.DatabaseHelper;
import miridex.szerencsekerek.logic.data.PuzzleCountData;
import miridex.szerencsekerek.logic.data.PuzzleType;
import miridex.szerencsekerek.logic.data.Table;
import miridex.szerencsekerek.logic.game.Puzzle;
import miridex.szerencsekerek.waiting_rooms.logic.OnlineConstants;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class MyDatabaseActivity extends AppCompatActivity {

    protected DatabaseHelper mDBHelper;
    protected SQLiteDatabase mDb;
    /**
     * Filled in onCreate from string-array resources, so the letter sets follow the active
     * resource configuration; they stay null until then.
     */
    public String[] CONSONANTS;
    public String[] VOWELS;
    public String[] ALL_CHARS;
    public int CONSONANT_COUNT;
    public int VOWEL_COUNT;
    public static final String QUESTION_PREF_NAME = "question_prefs";
    /**
     * Mutable copies of VOWELS and CONSONANTS, so removing letters from these lists leaves the
     * arrays unchanged.
     */
    public ArrayList<String> vowelList, consonantList;
    protected SharedPreferences questionPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        questionPrefs = getApplicationContext().getSharedPreferences(QUESTION_PREF_NAME, Context.MODE_PRIVATE);
        loadDb();
        loadLocalizedData();
        OnlineConstants.loadLocalizedData(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mDb was opened through this helper, and closing the helper closes it too, so no query
        // may run after onDestroy.
        mDBHelper.close();
    }

    private void loadVowelAndConsonantArrays() {
        vowelList = new ArrayList<>(Arrays.asList(VOWELS));
        consonantList = new ArrayList<>(Arrays.asList(CONSONANTS));
    }

    private void loadLocalizedData() {
        CONSONANTS = getResources().getStringArray(R.array.consonants);
        VOWELS = getResources().getStringArray(R.array.vowels);
        ALL_CHARS = getResources().getStringArray(R.array.all_chars);
        CONSONANT_COUNT = CONSONANTS.length;
        VOWEL_COUNT = VOWELS.length;
        loadVowelAndConsonantArrays();
    }

    private void loadDb() {
        mDBHelper = new DatabaseHelper(this);
        try {
            // Copies the asset again only if opening the database in the helper's constructor
            // flagged an upgrade; an IOException is turned into an unchecked Error that aborts
            // onCreate.
            mDBHelper.updateDataBase();
        } catch (IOException mIOException) {
            throw new Error("UnableToUpdateDatabase");
        }
        try {
            mDb = mDBHelper.getReadableDatabase();
        } catch (SQLException mSQLException) {
            throw mSQLException;
        }
        Log.d("DEBUG", "Loaded database!");
    }

    public int getCategoryQuestionCount(PuzzleType cat){
        return PuzzleCountData.getPuzzleCount(cat, mDb);
    }

    public PuzzleType[] getAllPuzzleTypes() {
        String[] names = getResources().getStringArray(R.array.puzzleTypeNames);
        PuzzleType[] ret = new PuzzleType[names.length];
        for(int i = 0; i < names.length; i++){
            // valueOf throws IllegalArgumentException when a resource entry matches no constant,
            // so each entry must equal an enum name exactly.
            ret[i] = PuzzleType.valueOf(names[i]);
        }
        return ret;
    }

    /**
     * Load a puzzle pack with length questions
     * @param length len of list
     * @param cats_to_choose category list to choose from
     * @return List of puzzles
     */
    public ArrayList<Puzzle> loadPack(int length, ArrayList<PuzzleType> cats_to_choose){
        int act = 0;
        // Shuffles the caller's list in place, so the caller sees a changed order afterwards.
        Collections.shuffle(cats_to_choose);
        final ArrayList<Puzzle> q_list = new ArrayList<>();

        // Takes categories in turn: length 5 over shuffled [A, B] draws A, B, A, B, A. An empty
        // category list throws on get(0) unless length is 0.
        for(int i = 0; i < length; ++i){
            q_list.add(getNextPuzzleFromType(cats_to_choose.get(act++)));
            act = act % cats_to_choose.size();
        }
        // The final shuffle breaks up the round-robin order, so a pack doesn't reveal the category
        // sequence.
        Collections.shuffle(q_list);
        return q_list;
    }

    public int getAllQuestionsCount(){
        return PuzzleCountData.getPuzzleCount(getAllPuzzleTypes(), mDb);
    }

    public Puzzle getNextPuzzleFromType(PuzzleType cat){
        int index = getNextIndexFromType(cat);
        return Table.getPuzzle(MyDatabaseActivity.this, mDb, index);
    }

    public int getNextIndexFromType(PuzzleType cat) {
        //Decide whether data is in prefs
        String catName = cat.name();
        if (!questionPrefs.contains(catName)){
            // No queue is stored yet for this category, so one is built from the database and its
            // first index is returned.
            return createQuestionsArray(cat);
        }else{
            try {
                // Example: a stored "[7,3,9]" returns 7 and stores "[3,9]" back under the same
                // key.
                JSONArray arr = new JSONArray(questionPrefs.getString(catName, ""));
                if(arr.length() == 0){
                    return createQuestionsArray(cat);
                }
                int value = arr.getInt(0);
                Log.d("DEBUG", "Removing");
                arr.remove(0);
                questionPrefs.edit().putString(catName, arr.toString()).apply();
                return value;
            } catch (JSONException e) {
                // For a stored value that doesn't parse, the method returns 0 and leaves the
                // stored string unchanged.
                e.printStackTrace();
            }
        }
        return 0;
    }

    protected int createQuestionsArray(PuzzleType cat){
        ArrayList<Integer> questionArray = Table.getAllIndices(mDb, cat);
        // A category with no rows returns 0 and stores nothing, so the next call queries the
        // database again.
        if(questionArray == null || questionArray.size() == 0){
            return 0;
        }
        Collections.shuffle(questionArray);
        // Example: indices [1,2,3] shuffled to [3,1,2] returns 3 and stores "[1,2]". A category
        // with a single row stores "[]", so every call rebuilds and returns that same row.
        int value = questionArray.remove(0);
        JSONArray arr = new JSONArray();
        for (Integer i : questionArray) {
            arr.put(i);
        }
        questionPrefs.edit().putString(cat.name(), arr.toString()).apply();
        return value;
    }
}
