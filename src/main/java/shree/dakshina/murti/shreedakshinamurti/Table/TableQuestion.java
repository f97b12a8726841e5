/*
 * Stores questions in SQLite, each as the question text, a local file path and a date-time string,
 * keyed by an autoincrement _id. A caller opens the database with open, calls the insert, update,
 * select or delete methods, which all use the shared db field, and then calls close; before open
 * that field is null. The two select methods hand back Cursors the caller must close.
 */
package shree.dakshina.murti.shreedakshinamurti.Table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TableQuestion {
    private static final String KEY_ROWID = "_id";
    private static final String QUESTION_ASKED = "question_asked";
    private static final String QUESTION_LOCAL_PATH = "question_local_path";
    private static final String QUESTION_DATE_TIME = "question_date_time";

    private static final String DATABASE_NAME = "db_question";
    private static final String TABLE_NAME = "table_question";


    /**
     * A database created with version 1 runs onUpgrade on its next open, which drops the table and
     * rebuilds it empty.
     */
    private static final int DATABASE_VERSION = 2;

    private static final String TABLE_CREATE ="create table table_question (_id integer primary key autoincrement,"
            + "question_asked text,"
            + "question_local_path text,"
            + "question_date_time text)";
    private final DatabaseHelper dbhelper;

    private SQLiteDatabase db;

    public TableQuestion(Context ctx) {
        dbhelper = new DatabaseHelper(ctx);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }
        @Override
        public void onCreate(SQLiteDatabase db) {
            // A failure to create the table is printed and swallowed here, so it surfaces only
            // when a later statement reaches the missing table.
            try {

                db.execSQL(TABLE_CREATE);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);

            onCreate(db);
        }
    }

    //---opens the database---

    public TableQuestion open() {
        db = dbhelper.getWritableDatabase();
        return this;
    }
    //---closes the database---
    public void close() {
        db.close();
    }

    //---insert a record into the database---

    public long insertData(String question_asked, String question_loacl_path, String question_date_time) {

        ContentValues cv = new ContentValues();

        cv.put(QUESTION_ASKED, question_asked);
        cv.put(QUESTION_LOCAL_PATH, question_loacl_path);
        cv.put(QUESTION_DATE_TIME, question_date_time);

        // Returns the new row's _id, which callers can pass back as the string row_id of update,
        // select_all_where_row_id or deleteRow.
        return db.insertOrThrow(TABLE_NAME, null, cv);

    }

    //---Update a record in the database where _id---
    public boolean update( String row_id, String question_asked, String question_loacl_path,
                           String question_date_time) {

        ContentValues args = new ContentValues();

        args.put(QUESTION_ASKED, question_asked);
        args.put(QUESTION_LOCAL_PATH, question_loacl_path);
        args.put(QUESTION_DATE_TIME, question_date_time);


        // Only the row whose _id equals row_id is rewritten, with all three columns replaced; true
        // means a row matched.
        return db.update(TABLE_NAME, args, KEY_ROWID + "=?",
                new String[]{row_id}) > 0;
    }

    //---retrieves all the records---
    public Cursor return_all_pending_question() {
        return db.query(TABLE_NAME, new String[] { KEY_ROWID, QUESTION_ASKED, QUESTION_LOCAL_PATH,
                QUESTION_DATE_TIME }, null, null, null, null, null);
    }

    //---retrieves a record where _id---
    public Cursor select_all_where_row_id(String row_id) {
        // Because _id is the primary key, at most one row comes back; the DISTINCT flag does not
        // change that.
        return db.query(true, TABLE_NAME,
                new String[] { KEY_ROWID, QUESTION_ASKED, QUESTION_LOCAL_PATH,
                        QUESTION_DATE_TIME },KEY_ROWID + "=?",
                new String[]{row_id}, null, null, null, null);
    }

    //---deletes a particular record where _id---

    public boolean deleteRow(String row_id) {

        return db.delete(TABLE_NAME, KEY_ROWID + "=?",
                new String[]{row_id}) > 0;
    }

    //---deletes all records---

    public boolean delete_all() {

        // Returns false when nothing was deleted, for instance on an already empty table.
        return db.delete(TABLE_NAME, null,
                null) > 0;
    }

}
