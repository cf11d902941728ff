/*
 * Owns the app's single SQLite database. init() builds a process-wide helper, get() returns it,
 * and closeDB() closes and clears it. The helper creates the count table on first open, turns on
 * write-ahead logging on each open, and steps through upgrades one version at a time. Its context
 * is a DBContext, so the database file is placed in a directory under getFilesDir() rather than
 * the default database folder.
 */
package com.velnovel;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velnovel.common.L;

public class CounterSQLiteOpenHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "COUNTER_DB";

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade for databases created at a lower version.
     */
    private static final int DB_VERSION = 1;

    public static final String TABLE_NAME_COUNT_ITEM = "count";

    /**
     * One row per counter; id is autoincremented, and every other column except title has a NOT
     * NULL default that applies when an insert leaves it out.
     */
    private static final String SQL_CREATE_TABLE_COUNT_ITEM = "" +
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_COUNT_ITEM + " (\n" +
            "  `id` INTEGER primary key autoincrement ,\n" +
            "  `title` TEXT, \n" +
            "  `count` INTEGER NOT NULL DEFAULT 0 ,\n" +
            "  `step` INTEGER NOT NULL DEFAULT 1 ,\n" +
            "  `color` INTEGER NOT NULL DEFAULT 0 , \n" +
            "  `feedback` INTEGER NOT NULL DEFAULT 0 , \n" +
            "  `sort_order` INTEGER NOT NULL DEFAULT 0 , \n" +
            "  `create_time` LONG NOT NULL DEFAULT 0 , \n" +
            "  `update_time` LONG NOT NULL DEFAULT 0 \n" +
            "  );"
            + "";

    private static CounterSQLiteOpenHelper sInstance;

    /**
     * Must run before any get(), which throws while no instance is set.
     */
    public static void init(Context context) {
        sInstance = new CounterSQLiteOpenHelper(context, "", "");
    }

    public static CounterSQLiteOpenHelper get() {
        if (sInstance == null) {
            throw new IllegalStateException("need call init first");
        }
        return sInstance;
    }

    /**
     * Closes the database and drops the reference. get() throws until init() is called again.
     */
    public static void closeDB() {
        if (sInstance != null) {
            sInstance.close();
        }
        sInstance = null;
    }

    private CounterSQLiteOpenHelper(Context context, String dirPath, String subDirPath) {
        // SQLiteOpenHelper opens the file through the Context it is given, so wrapping it in
        // DBContext redirects getDatabasePath and openOrCreateDatabase for DB_NAME.
        super(new DBContext(context, DBContext.getDbPath(context, dirPath, subDirPath)), DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        L.d(DB_NAME, "onCreate : " + db.getVersion());
        // Table creation runs in a transaction that setTransactionSuccessful marks for commit
        // before endTransaction closes it.
        db.beginTransaction();
        db.execSQL(SQL_CREATE_TABLE_COUNT_ITEM);
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        L.d(DB_NAME, "onUpgrade : " + oldVersion + " -> " + newVersion);
        // Applies each intermediate version in order; moving from version 1 to 3 calls
        // doUpgrade(db, 2) and then doUpgrade(db, 3).
        for (int v = oldVersion + 1; v <= newVersion; v++) {
            doUpgrade(db, v);
        }
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
        // onConfigure runs on every open, before onCreate or onUpgrade, so WAL mode is set each
        // time the database is opened.
        db.enableWriteAheadLogging();
    }


    private void doUpgrade(SQLiteDatabase db, int version) {
    }

}
