/*
 * Wraps a Context so that SQLite database files resolve to one chosen directory. getDbPath builds
 * that directory path under the app's files directory, and the constructor stores it. The path and
 * open overrides then apply it to every database name.
 */
package com.velnovel;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * Context that places databases under a custom directory.
 */
public class DBContext extends ContextWrapper {
    private final String mDirPath;

    public DBContext(Context base, String dirPath) {
        super(base);
        mDirPath = dirPath;
    }

    /**
     * Joins filesDir, dirPath and subDirPath with separators; it creates no directory, which
     * getDatabasePath does on first use.
     */
    public static String getDbPath(Context context, String dirPath, String subDirPath) {
        return context.getFilesDir().getAbsolutePath() + File.separator + dirPath + File.separator + subDirPath;
    }

    @Override
    public File getDatabasePath(String name) {
        // The name is appended to mDirPath, so every database opened through this context shares
        // that one directory.
        File dbFile = new File(mDirPath + File.separator + name);
        // Missing parent directories are created before the file is returned, so SQLite can create
        // the database file there.
        if (dbFile.getParentFile() == null || !dbFile.getParentFile().exists()) {
            dbFile.getParentFile().mkdirs();
        }
        return dbFile;
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        // Both overloads resolve the file through getDatabasePath, so the directory exists before
        // SQLite opens it.
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name).getAbsolutePath(), factory, errorHandler);
    }

}
