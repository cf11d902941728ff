/*
 * Reads and writes counter rows in the SQLite table count through CounterSQLiteOpenHelper. Each
 * read runs SELECT * on the readable database and turns every row into a CountItem through
 * newCountItem; the read methods differ only in their ORDER BY. Each write compiles one statement
 * on the writable database, binds its values and runs it inside a transaction. The transaction is
 * marked successful before it ends, and the statement is then closed. When the database or helper
 * is missing, reads return null and writes log the problem and stop, with insert returning -1 and
 * delete returning 0.
 */
package com.velnovel;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.velnovel.common.L;

import java.util.ArrayList;
import java.util.List;

public class CounterDAO {
    private final String TAG = "CounterDAO";







    /**
     * Wraps one compiled INSERT OR REPLACE into count. insert creates a new instance on every call
     * and closes its statement after a single execution.
     */
    private static class InsertSQLiteStatement {
        private final SQLiteStatement insertOrReplaceStatement;

        InsertSQLiteStatement(SQLiteDatabase db) {
            // id is not in the column list, so SQLite supplies the row id itself, and
            // executeInsert reports that id back.
            insertOrReplaceStatement = db.compileStatement("INSERT OR REPLACE INTO count (title, count,  step,  color,  feedback,  sort_order,  create_time,  update_time ) "
                    + " VALUES(?, ?, ?, ?, ?, ?, ?, ?)");
        }

        private void bindSQLiteStatementData(String title, int count, int step, int colorIndex, int feedback) {
            // Drops any values left from an earlier bind, so every parameter comes from this call.
            insertOrReplaceStatement.clearBindings();
            insertOrReplaceStatement.bindString(1, title);
            // Numbers are bound here as their decimal text, whereas the update methods below bind
            // them as longs.
            insertOrReplaceStatement.bindString(2, String.valueOf(count));
            insertOrReplaceStatement.bindString(3, String.valueOf(step));
            insertOrReplaceStatement.bindString(4, String.valueOf(colorIndex));
            insertOrReplaceStatement.bindString(5, String.valueOf(feedback));
            insertOrReplaceStatement.bindLong(6, 0L); // sort order 为0
            // Both timestamps come from one reading of the clock, so a new row starts with
            // create_time equal to update_time.
            long now = System.currentTimeMillis();
            insertOrReplaceStatement.bindLong(7, now);// create time
            insertOrReplaceStatement.bindLong(8, now); // update time
        }

        private SQLiteStatement getSQLiteStatement() {
            return insertOrReplaceStatement;
        }
    }


    /**
     * Copies the cursor's current row into a new CountItem, looking up each column by name. Every
     * named column must be present in the row, because getColumnIndex gives -1 for a name it
     * cannot find.
     */
    private CountItem newCountItem(Cursor cursor) {
        CountItem countItem = new CountItem();
        countItem.id = cursor.getInt(cursor.getColumnIndex("id"));
        countItem.title = cursor.getString(cursor.getColumnIndex("title"));
        countItem.count = cursor.getInt(cursor.getColumnIndex("count"));
        countItem.step = cursor.getInt(cursor.getColumnIndex("step"));
        countItem.colorIndex = cursor.getInt(cursor.getColumnIndex("color"));
        countItem.feedback = cursor.getInt(cursor.getColumnIndex("feedback"));
        countItem.sortOrder = cursor.getInt(cursor.getColumnIndex("sort_order"));
        countItem.createTime = cursor.getLong(cursor.getColumnIndex("create_time"));
        countItem.updateTime = cursor.getLong(cursor.getColumnIndex("update_time"));
        return countItem;
    }




    // get all countItems
    List<CountItem> getCountItems() {
        final SQLiteDatabase db = CounterSQLiteOpenHelper.get().getReadableDatabase();
        if (db == null) {
            L.e(TAG, "getCountItems db is not init");
            return null;
        }
        Log.d(TAG, "getCountItems ");
        // With no ORDER BY, rows come back in whatever order SQLite produces them.
        final Cursor cursor = db.rawQuery("SELECT * FROM count", new String[0]);
        List<CountItem> countItems = new ArrayList<>();
        // On an empty table moveToNext is false at once, so the result is an empty list. null
        // means only that the database was missing.
        while (cursor.moveToNext()) {
            countItems.add(newCountItem(cursor));
        }
        cursor.close();
        return countItems;
    }


    // get all countItems order by sort order
    List<CountItem> getCountItemsOrderBySortOrder() {
        final SQLiteDatabase db = CounterSQLiteOpenHelper.get().getReadableDatabase();
        if (db == null) {
            L.e(TAG, "getCountItems db is not init");
            return null;
        }
        Log.d(TAG, "getCountItems ");
        // Rows with the same sort_order have no defined order among themselves.
        final Cursor cursor = db.rawQuery("SELECT * FROM count ORDER BY sort_order ASC", new String[0]);
        List<CountItem> countItems = new ArrayList<>();
        while (cursor.moveToNext()) {
            countItems.add(newCountItem(cursor));
        }
        cursor.close();
        return countItems;
    }


    // get all countItems order by sort order and created time
    List<CountItem> getCountItemsOrderBySortOrderAndCreateTime() {
        final SQLiteDatabase db = CounterSQLiteOpenHelper.get().getReadableDatabase();
        if (db == null) {
            L.e(TAG, "getCountItems db is not init");
            return null;
        }
        Log.d(TAG, "getCountItems ");
        // Ties on sort_order are broken newest first. Because insert gives every new row
        // sort_order 0, rows that were never reordered list newest first. With A (sort 0, created
        // 100), B (sort 0, created 200) and C (sort 1), the result is B, A, C.
        final Cursor cursor = db.rawQuery("SELECT * FROM count ORDER BY sort_order ASC , create_time DESC", new String[0]);
        List<CountItem> countItems = new ArrayList<>();
        while (cursor.moveToNext()) {
            countItems.add(newCountItem(cursor));
        }
        cursor.close();
        return countItems;
    }



    // get all countItems ordered by title
    List<CountItem> getCountItemsOrderByTitle(boolean asc) {
        final SQLiteDatabase db = CounterSQLiteOpenHelper.get().getReadableDatabase();
        if (db == null) {
            L.e(TAG, "getCountItems db is not init");
            return null;
        }
        Log.d(TAG, "getCountItems ");
        // Only one of two fixed keywords is appended to the SQL, so no text from the caller ever
        // enters the query string.
        final Cursor cursor = db.rawQuery("SELECT * FROM count ORDER BY title " + (asc? " ASC " : " DESC "), new String[0]);
        List<CountItem> countItems = new ArrayList<>();
        while (cursor.moveToNext()) {
            countItems.add(newCountItem(cursor));
        }
        cursor.close();
        return countItems;
    }













    // get countItem by id
    public CountItem getCountItem(int id) {
        final SQLiteDatabase db = CounterSQLiteOpenHelper.get().getReadableDatabase();
        if (db == null) {
            L.e(TAG, "getCountItem db is not init");
            return null;
        }
        Log.d(TAG, "getCountItem " + id);
        // The id is passed as a bound argument, converted to text, rather than spliced into the
        // SQL.
        final Cursor cursor = db.rawQuery("SELECT * FROM count WHERE id = ?", new String[]{"" + id});
        // moveToFirst is false when no row has this id, so null is returned both for a missing
        // item and for a missing database.
        final CountItem countItem = cursor.moveToFirst()? newCountItem(cursor) : null;
        cursor.close();
        return countItem;
    }



    // insert
    public int insert(String title, int count, int step, int color, int feedback) {

        // Returns the id of the new row, or -1 when the helper is missing or the title is null.
        if (CounterSQLiteOpenHelper.get() == null) {
            L.e(TAG, "insert db is not init");
            return -1;
        }

        if (title == null) {
            L.e(TAG, "insert title == null");
            return -1;
        }

        L.d(TAG, "insert " + title);
        SQLiteDatabase db = CounterSQLiteOpenHelper.get().getWritableDatabase();
        InsertSQLiteStatement insertSQLiteStatement = new InsertSQLiteStatement(db);
        db.beginTransaction();
        insertSQLiteStatement.bindSQLiteStatementData(title, count, step, color, feedback);
        // executeInsert returns a long row id, and the cast to int keeps only its low 32 bits.
        long ret = insertSQLiteStatement.getSQLiteStatement().executeInsert();
        insertSQLiteStatement.getSQLiteStatement().close();
        // setTransactionSuccessful must come before endTransaction; otherwise endTransaction rolls
        // the insert back.
        db.setTransactionSuccessful();
        db.endTransaction();

        return (int) ret;
    }


    // delete
    public int delete(int countItemId) {

        // Returns the number of rows removed. That is 0 when the helper is missing, when the id is
        // -1, or when no row matches.
        if (CounterSQLiteOpenHelper.get() == null) {
            L.e(TAG, "delete db is not init");
            return 0;
        }

        if (countItemId == -1) {
            L.e(TAG, "delete countItemId == -1");
            return 0;
        }

        L.d(TAG, "delete " + countItemId);

        SQLiteDatabase db = CounterSQLiteOpenHelper.get().getWritableDatabase();
        SQLiteStatement deleteSQLiteStatement = db.compileStatement("DELETE FROM count WHERE id = ?");
        db.beginTransaction();
        deleteSQLiteStatement.clearBindings();
        // The id is bound as text, the same way getCountItem passes it.
        deleteSQLiteStatement.bindString(1, String.valueOf(countItemId));
        int ret = deleteSQLiteStatement.executeUpdateDelete();
        deleteSQLiteStatement.close();
        db.setTransactionSuccessful();
        db.endTransaction();

        return ret;
    }





    // set count
    public  void setCount(int countItemId, int count) {
        // Apart from setCountToAll, this is the only setter that also stamps update_time; changes
        // to step, color, title, sort order and feedback leave it as it was.
        if (CounterSQLiteOpenHelper.get() == null) {
            L.e(TAG, "setCount db is not init");
            return;
        }
        Log.d(TAG, "setCount " + countItemId + " " + count);
        SQLiteDatabase db = CounterSQLiteOpenHelper.get().getWritableDatabase();
        db.beginTransaction();
        // The statement is compiled inside the transaction here, while insert and delete compile
        // theirs before it begins.
        SQLiteStatement updateSQLiteStatement = db.compileStatement("UPDATE count SET update_time = ? ,  count = ?  WHERE id = ? ");
        updateSQLiteStatement.clearBindings();
        updateSQLiteStatement.bindLong(1, System.currentTimeMillis());
        updateSQLiteStatement.bindLong(2, count);
        updateSQLiteStatement.bindLong(3, countItemId);
        // An id with no matching row updates nothing and raises no error, and the count of
        // affected rows is not returned.
        updateSQLiteStatement.executeUpdateDelete();
        updateSQLiteStatement.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }


    // set step
    public  void setStep(int countItemId, int step) {
        if (CounterSQLiteOpenHelper.get() == null) {
            L.e(TAG, "setStep db is not init");
            return;
        }
        Log.d(TAG, "setStep " + countItemId + " " + step);
        SQLiteDatabase db = CounterSQLiteOpenHelper.get().getWritableDatabase();
        db.beginTransaction();
        SQLiteStatement updateSQLiteStatement = db.compileStatement("UPDATE count SET step = ?  WHERE id = ? ");
        updateSQLiteStatement.clearBindings();
        updateSQLiteStatement.bindLong(1, step);
        updateSQLiteStatement.bindLong(2, countItemId);
        updateSQLiteStatement.executeUpdateDelete();
        updateSQLiteStatement.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }


    // set color
    public  void setColorIndex(int countItemId, int colorIndex) {
        if (CounterSQLiteOpenHelper.get() == null) {
            L.e(TAG, "setColorIndex db is not init");
            return;
        }
        Log.d(TAG, "setColorIndex " + countItemId + " " + colorIndex);
        SQLiteDatabase db = CounterSQLiteOpenHelper.get().getWritableDatabase();
        db.beginTransaction();
        SQLiteStatement updateSQLiteStatement = db.compileStatement("UPDATE count SET color = ?  WHERE id = ? ");
        updateSQLiteStatement.clearBindings();
        // colorIndex is stored unchecked. The adapter later uses it to index
        // APP.COUNT_ITEM_BG_COLORS, so it must be a valid index there.
        updateSQLiteStatement.bindLong(1, colorIndex);
        updateSQLiteStatement.bindLong(2, countItemId);
        updateSQLiteStatement.executeUpdateDelete();
        updateSQLiteStatement.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    // set title
    public  void setTitle(int countItemId, String title) {
        if (CounterSQLiteOpenHelper.get() == null) {
            L.e(TAG, "setTitle db is not init");
            return;
        }
        Log.d(TAG, "setTitle " + countItemId + " " + title);
        SQLiteDatabase db = CounterSQLiteOpenHelper.get().getWritableDatabase();
        db.beginTransaction();
        SQLiteStatement updateSQLiteStatement = db.compileStatement("UPDATE count SET title = ?  WHERE id = ? ");
        updateSQLiteStatement.clearBindings();
        // A null title is stored as an empty string, so this setter never writes null into the
        // title column.
        updateSQLiteStatement.bindString(1, title == null ? "" : title);
        updateSQLiteStatement.bindLong(2, countItemId);
        updateSQLiteStatement.executeUpdateDelete();
        updateSQLiteStatement.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }


    // set sort order
    public  void setSortOrder(int countItemId, int sortOrder) {
        if (CounterSQLiteOpenHelper.get() == null) {
            L.e(TAG, "setSortOrder db is not init");
            return;
        }
        Log.d(TAG, "setSortOrder " + countItemId + " " + sortOrder);
        SQLiteDatabase db = CounterSQLiteOpenHelper.get().getWritableDatabase();
        db.beginTransaction();
        // This is the value that both sort_order queries order by, ascending, so smaller values
        // appear first.
        SQLiteStatement updateSQLiteStatement = db.compileStatement("UPDATE count SET sort_order = ?  WHERE id = ? ");
        updateSQLiteStatement.clearBindings();
        updateSQLiteStatement.bindLong(1, sortOrder);
        updateSQLiteStatement.bindLong(2, countItemId);
        updateSQLiteStatement.executeUpdateDelete();
        updateSQLiteStatement.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }


    // set feedback
    public  void setFeedback(int countItemId, int feedback) {
        if (CounterSQLiteOpenHelper.get() == null) {
            L.e(TAG, "setFeedback db is not init");
            return;
        }
        Log.d(TAG, "setFeedback " + countItemId + " " + feedback);
        SQLiteDatabase db = CounterSQLiteOpenHelper.get().getWritableDatabase();
        db.beginTransaction();
        SQLiteStatement updateSQLiteStatement = db.compileStatement("UPDATE count SET feedback = ?  WHERE id = ? ");
        updateSQLiteStatement.clearBindings();
        // Bound as a long, while insert stores the same column from its text form.
        updateSQLiteStatement.bindLong(1, feedback);
        updateSQLiteStatement.bindLong(2, countItemId);
        updateSQLiteStatement.executeUpdateDelete();
        updateSQLiteStatement.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    // set all count
    public void setCountToAll(int count) {
        if (CounterSQLiteOpenHelper.get() == null) {
            L.e(TAG, "setCountToAll db is not init");
            return;
        }
        Log.d(TAG, "setCountToAll " + count);
        SQLiteDatabase db = CounterSQLiteOpenHelper.get().getWritableDatabase();
        db.beginTransaction();
        // With no WHERE clause, this sets count and update_time on every row of the table in a
        // single transaction, and all rows get the same timestamp.
        SQLiteStatement updateSQLiteStatement = db.compileStatement("UPDATE count SET update_time = ? ,  count = ? ");
        updateSQLiteStatement.clearBindings();
        updateSQLiteStatement.bindLong(1, System.currentTimeMillis());
        updateSQLiteStatement.bindLong(2, count);
        updateSQLiteStatement.executeUpdateDelete();
        updateSQLiteStatement.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }
}
