/*
 * Keeps a list of user id strings in a one-table SQLite database named db_banner. Each public data
 * method opens the database itself, runs one statement and closes it again, so callers do not call
 * open or close around insertData, update_where_user_id, select_all or delete_all.
 */
package shree.dakshina.murti.shreedakshinamurti.Table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class TableBanner {
    public static final String USER_ID = "user_id";
    private static final String KEY_ROWID = "_id";
    private static final String DATABASE_NAME = "db_banner";
    private static final String TABLE_NAME = "table_banner";



    private static final int DATABASE_VERSION = 1;

    /**
     * The table holds only the autoincrement _id and a text user_id with no uniqueness rule, so
     * inserting the same id twice stores two rows.
     */
    private static final String TABLE_CREATE ="create table table_banner (_id integer primary key autoincrement,"

            +"user_id text)";

    private final DatabaseHelper dbhelper;

    private SQLiteDatabase db;

    public TableBanner(Context ctx) {
        dbhelper = new DatabaseHelper(ctx);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }
        @Override
        public void onCreate(SQLiteDatabase db) {
            try {

                db.execSQL(TABLE_CREATE);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change drops the table, so every stored id is lost and an empty table is
            // rebuilt through onCreate.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);

            onCreate(db);
        }
    }

    //---opens the database---

    public TableBanner open() {
        db = dbhelper.getWritableDatabase();
        return this;
    }
    //---closes the database---
    public void close() {
        db.close();
    }

    //---insert a record into the database---

    public void insertData(String user_id) {

        // Opening here and closing after the insert keeps the database open for just this one
        // statement; a failed insert throws before close is reached.
        open();

        ContentValues cv = new ContentValues();

        cv.put(USER_ID, user_id);
        db.insertOrThrow(TABLE_NAME, null, cv);

        close();

    }



    //---Update a record in the database where user id---
    public void update_where_user_id( String user_id) {
        open();
        ContentValues args = new ContentValues();

        args.put(USER_ID, user_id);
        // Rows are matched on the same value that is written, so any matching row already holds
        // it; an id that is not stored changes nothing and raises no error.
        db.update(TABLE_NAME, args, USER_ID + "=?",
                new String[]{user_id});
        close();
    }

    public List<String> select_all() {
        List<String> names = new ArrayList<String>();
        open();
        Cursor cursor = db.query(TABLE_NAME, new String[] { USER_ID }, null, null, null, null, null);
        // moveToFirst returns false on an empty table, so the loop is skipped and an empty list is
        // returned; each row adds column 0, the only projected column.
        if (cursor.moveToFirst()) {
            do {
                names.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        close();
        return names;
    }



    //---deletes all records---

    public void delete_all() {
        open();
        db.delete(TABLE_NAME, null, null);
        close();
    }


}
