/*
 * Installs a prebuilt SQLite file from the app assets into the app's databases folder and opens it
 * through SQLiteOpenHelper. The constructor copies the asset only when no file exists yet, then
 * opens it, and that may run onUpgrade. onUpgrade only sets a flag, which updateDataBase later
 * acts on by deleting the file and copying it again. DB_NAME and DB_PATH are static and are set
 * from resources by each constructor.
 */
package miridex.szerencsekerek.logic.data;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import miridex.szerencsekerek.R;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static String DB_NAME = "";

    private SQLiteDatabase mDataBase;
    private final Context mContext;
    private boolean mNeedUpdate = false;
    private static final int DB_VERSION = 1;
    private static String DB_PATH = "";

    public DatabaseHelper(Context context) {
        super(context, context.getResources().getString(R.string.dbname), null, DB_VERSION);
        // These are static, so every new helper overwrites them, each time with the same values
        // taken from resources.
        DB_NAME = context.getResources().getString(R.string.dbname);
        DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
        this.mContext = context;

        copyDataBase();

        // Opening here lets SQLiteOpenHelper compare DB_VERSION with the stored version, so a
        // raised DB_VERSION runs onUpgrade and sets mNeedUpdate before updateDataBase is called.
        this.getReadableDatabase();
    }

    public void updateDataBase() throws IOException {
        if (mNeedUpdate) {
            Log.d("DEBUG", "Updating database");
            File dbFile = new File(DB_PATH + DB_NAME);
            if (dbFile.exists())
                dbFile.delete();

            copyDataBase();

            mNeedUpdate = false;
        }
    }

    private boolean checkDataBase() {
        File dbFile = new File(DB_PATH + DB_NAME);
        return dbFile.exists();
    }

    private void copyDataBase() {
        if (!checkDataBase()) {
            // Opening and then closing creates the database file and its directory, so the
            // FileOutputStream below has a folder to write into.
            this.getReadableDatabase();
            this.close();
            try {
                copyDBFile();
            } catch (IOException mIOException) {
                throw new Error("ErrorCopyingDataBase");
            }
        }
    }

    private void copyDBFile() throws IOException {
        InputStream mInput = mContext.getAssets().open(DB_NAME);
        OutputStream mOutput = new FileOutputStream(DB_PATH + DB_NAME);
        byte[] mBuffer = new byte[1024];
        int mLength;
        // Copies in 1024-byte chunks and stops when read returns -1 at the end of the stream, or
        // 0.
        while ((mLength = mInput.read(mBuffer))>0)
            mOutput.write(mBuffer, 0, mLength);
        mOutput.flush();
        mOutput.close();
        mInput.close();
    }

    public boolean openDataBase() throws SQLException {
        mDataBase = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null,
                SQLiteDatabase.CREATE_IF_NECESSARY);
        return mDataBase != null;
    }

    @Override
    public synchronized void close() {

        if (mDataBase != null)
            mDataBase.close();

        super.close();

    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only a version increase sets the flag; the database passed in is left untouched, and the
        // file is replaced later by updateDataBase.
        if (newVersion > oldVersion)
            mNeedUpdate = true;
    }
}
