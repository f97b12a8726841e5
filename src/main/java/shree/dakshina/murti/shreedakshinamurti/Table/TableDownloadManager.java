/*
 * Records downloads in SQLite, pairing an online path with the local path where it was saved and a
 * date-time string. None of the query or change methods opens the database: a caller must call
 * open first, since db stays null until then, run its statements and call close afterwards.
 * Lookups return raw Cursors that the caller reads and closes itself, and rows can be found or
 * deleted by row id, online path or local path.
 */
package shree.dakshina.murti.shreedakshinamurti.Table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TableDownloadManager{
    private static final String KEY_ROWID = "_id";
    private static final String ONLINE_PATH = "online_path";
    private static final String LOCAL_PATH = "local_path";
    private static final String DATE_TIME = "date_time";

    private static final String DATABASE_NAME = "db_download_manager";
    private static final String TABLE_NAME = "table_download_manager";
    /**
     * Raising this number makes onUpgrade run on the next open, which drops the table and every
     * stored download record with it.
     */
    private static final int DATABASE_VERSION = 4;

    private static final String TABLE_CREATE ="create table table_download_manager (_id integer primary key autoincrement,"
            + "online_path text,"
            + "local_path text,"
            + "date_time text)";

    private final DatabaseHelper dbhelper;

    private SQLiteDatabase db;

    public TableDownloadManager(Context ctx) {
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
            // No data is kept: the old table is dropped whatever oldVersion and newVersion are,
            // then recreated empty.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);

            onCreate(db);
        }
    }

    //---opens the database---

    public TableDownloadManager open() {
        db = dbhelper.getWritableDatabase();
        return this;
    }
    //---closes the database---
    public void close() {
        db.close();
    }

    //---insert a record into the database---

    public long insertData(String online_path, String local_path, String date_time) {

        ContentValues cv = new ContentValues();

        cv.put(ONLINE_PATH, online_path);
        cv.put(LOCAL_PATH, local_path);
        cv.put(DATE_TIME, date_time);

        // Returns the new _id; insertOrThrow raises SQLException instead of returning -1 when the
        // row cannot be written.
        return db.insertOrThrow(TABLE_NAME, null, cv);

    }

    //---Update a record in the database where _id---
    public boolean update( String row_id, String online_path, String local_path, String date_time) {

        ContentValues args = new ContentValues();

        args.put(ONLINE_PATH, online_path);
        args.put(LOCAL_PATH, local_path);
        args.put(DATE_TIME, date_time);

        // The text row_id is compared against the integer _id column, and SQLite converts a
        // numeric string such as "7" to 7 for that comparison; true means at least one row was
        // changed.
        return db.update(TABLE_NAME, args, KEY_ROWID + "=?",
                new String[]{row_id}) > 0;
    }

    //---retrieves all the records---
    public Cursor select_all() {
        return db.query(TABLE_NAME, new String[] { KEY_ROWID, ONLINE_PATH, LOCAL_PATH, DATE_TIME },
                null, null, null, null, null);
    }

    //---retrieves a records of particular online path---
    public Cursor select_local_path_where_online_path(String online_path) {
        // The first argument true makes the query DISTINCT, so two rows with the same online path
        // and the same local path come back as one local path, while different local paths for one
        // online path each appear.
        return db.query(true, TABLE_NAME,
                new String[] { LOCAL_PATH },ONLINE_PATH + "=?",
                new String[]{online_path}, null, null, null, null);
    }

    //---retrieves a record where _id---
    public Cursor select_all_where_row_id(String row_id) {
        return db.query(true, TABLE_NAME,
                new String[] { KEY_ROWID, ONLINE_PATH, LOCAL_PATH, DATE_TIME },KEY_ROWID + "=?",
                new String[]{row_id}, null, null, null, null);
    }

    //---deletes the records with the given local path---

    public boolean deleteRow(String local_path) {

        // Every row with that local path is removed, not just one; true means at least one row
        // went.
        return db.delete(TABLE_NAME, LOCAL_PATH + "=?",
                new String[]{local_path}) > 0;
    }

    //---deletes the records with the given online path---

    public boolean deleteRow_where_online_path(String online_path) {

        return db.delete(TABLE_NAME, ONLINE_PATH + "=?",
                new String[]{online_path}) > 0;
    }

    //---deletes all records---

    public boolean delete_all() {

        // Returns false when the table was already empty, since no rows were deleted.
        return db.delete(TABLE_NAME, null,
                null) > 0;
    }
}
