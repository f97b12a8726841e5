/*
 * Holds user profile records in a SQLite table of thirty text columns plus an autoincrement _id.
 * Callers call open, then insertData, update_where_user_id, select_all, select_all_where_user_id
 * or delete_all, and close afterwards; these share the db field, which is null until open runs.
 * Rows are found by the user_id column, not by _id, and read back through Cursors whose column
 * order follows the projection arrays. The column-name constants are public so other code can name
 * columns when reading those Cursors.
 */
package shree.dakshina.murti.shreedakshinamurti.Table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TableUser {
    /**
     * Each constant must match a column name in TABLE_CREATE exactly, or insert, update and
     * queries that use it fail with an unknown-column error.
     */
    public static final String USER_ID = "user_id";
    public static final String USER_NAME = "user_name";
    public static final String USER_EMAIL = "user_email";
    public static final String USER_PHONE = "user_phone";
    public static final String USER_PASSWORD = "user_password";
    public static final String USER_TRANSACTION_PASSWORD = "user_transaction_password";
    public static final String USER_DOB = "user_dob";
    public static final String USER_AGE = "user_age";
    public static final String USER_GENDAR = "user_gendar";
    public static final String USER_ADDRESS_1 = "user_address_1";
    public static final String USER_BIRTH_TIME = "user_birth_time";
    public static final String USER_PLACE_BIRTH = "user_place_birth";
    public static final String USER_ZODIAC = "user_zodiac";
    public static final String USER_CITY = "user_city";
    public static final String USER_STATE_ID = "user_state_id";
    public static final String USER_COUNTRY_ID = "user_country_id";
    public static final String USER_POSTAL_CODE = "user_postal_code";
    public static final String USER_TYPE = "user_type";
    public static final String USER_IMG_URL = "user_img_url";
    public static final String USER_SOCIAL_ID = "user_social_id";
    public static final String USER_ROLE_ID = "user_role_id";
    public static final String USER_STATUS = "user_status";
    public static final String USER_STATUS_TYPE = "user_status_type";
    public static final String USER_LOG_STATUS = "user_log_status";
    public static final String USER_CREATED_DATE = "user_created_date";
    public static final String USER_UPDATED_DATE = "user_updated_date";
    public static final String USER_LAST_LOGIN = "user_last_login";
    public static final String USER_BLOCKED_STATUS = "user_blocked_status";
    public static final String USER_EMAIL_VERIFY_STATUS = "user_email_verify_status";
    public static final String ADDED_BY = "added_by";
    /**
     * The _id key is generated by SQLite and is never written or returned by the methods here.
     */
    private static final String KEY_ROWID = "_id";
    private static final String DATABASE_NAME = "db_user";

    private static final String TABLE_NAME = "table_user";

    /**
     * Raising this version triggers onUpgrade, which drops the table and every stored user row.
     */
    private static final int DATABASE_VERSION = 2;

    /**
     * All values are stored as text with no NOT NULL or UNIQUE rule, so user_id can repeat across
     * rows and any column may hold null.
     */
    private static final String TABLE_CREATE = "create table table_user (_id integer primary key autoincrement,"
            + "user_id text,"
            + "user_name text,"
            + "user_email text,"
            + "user_phone text,"
            + "user_password text,"
            + "user_transaction_password text,"
            + "user_dob text,"
            + "user_age text,"
            + "user_address_1 text,"
            + "user_birth_time text,"
            + "user_place_birth text,"
            + "user_zodiac text,"
            + "user_gendar text,"
            + "user_city text,"
            + "user_state_id text,"
            + "user_country_id text,"
            + "user_postal_code text,"
            + "user_type text,"
            + "user_img_url text,"
            + "user_social_id text,"
            + "user_role_id text,"
            + "user_status text,"
            + "user_status_type text,"
            + "user_log_status text,"
            + "user_created_date text,"
            + "user_updated_date text,"
            + "user_last_login text,"
            + "added_by text,"
            + "user_blocked_status text,"
            + "user_email_verify_status text)";
    private final DatabaseHelper dbhelper;
    /**
     * Set by open and used by every data method; after close it still points at the closed
     * database, so open must run again before further calls.
     */
    private SQLiteDatabase db;

    /**
     * Only builds the helper; no database file is opened or created until open is called.
     */
    public TableUser(Context ctx) {
        dbhelper = new DatabaseHelper(ctx);
    }

    //---opens the database---

    public TableUser open() {
        // getWritableDatabase creates the file and runs onCreate on first use, or onUpgrade when
        // the stored version is older than DATABASE_VERSION.
        db = dbhelper.getWritableDatabase();
        return this;
    }

    //---closes the database---
    public void close() {
        // Calling close before open throws NullPointerException because db is still null.
        db.close();
    }

    //---insert a record into the database---

    public long insertData(String user_id, String user_name, String user_email, String user_phone,
                           String user_password, String user_transaction_password, String user_dob,
                           String user_age, String user_address_1, String user_birth_time,
                           String user_place_birth, String user_zodiac, String user_gendar,
                           String user_city, String user_state_id, String user_country_id,
                           String user_postal_code, String user_type, String user_img_url,
                           String user_social_id, String user_role_id, String user_status,
                           String user_status_type, String user_log_status, String user_created_date,
                           String user_updated_date, String user_last_login, String added_by,
                           String user_blocked_status, String user_email_verify_status) {

        // ContentValues maps names to values, so the put order does not matter; only each
        // key-to-argument pairing does, and swapping two String arguments at the call site
        // silently stores them in the wrong columns.
        ContentValues cv = new ContentValues();

        cv.put(USER_ID, user_id);
        cv.put(USER_NAME, user_name);
        cv.put(USER_EMAIL, user_email);
        cv.put(USER_PHONE, user_phone);
        cv.put(USER_PASSWORD, user_password);
        cv.put(USER_TRANSACTION_PASSWORD, user_transaction_password);
        cv.put(USER_DOB, user_dob);
        cv.put(USER_AGE, user_age);
        cv.put(USER_ADDRESS_1, user_address_1);
        cv.put(USER_BIRTH_TIME, user_birth_time);
        cv.put(USER_PLACE_BIRTH, user_place_birth);
        cv.put(USER_ZODIAC, user_zodiac);
        cv.put(USER_GENDAR, user_gendar);
        cv.put(USER_CITY, user_city);
        cv.put(USER_STATE_ID, user_state_id);
        cv.put(USER_COUNTRY_ID, user_country_id);
        cv.put(USER_POSTAL_CODE, user_postal_code);
        cv.put(USER_TYPE, user_type);
        cv.put(USER_IMG_URL, user_img_url);
        cv.put(USER_SOCIAL_ID, user_social_id);
        cv.put(USER_ROLE_ID, user_role_id);
        cv.put(USER_STATUS, user_status);
        cv.put(USER_STATUS_TYPE, user_status_type);
        cv.put(USER_LOG_STATUS, user_log_status);
        cv.put(USER_CREATED_DATE, user_created_date);
        cv.put(USER_UPDATED_DATE, user_updated_date);
        cv.put(USER_LAST_LOGIN, user_last_login);
        cv.put(ADDED_BY, added_by);
        cv.put(USER_BLOCKED_STATUS, user_blocked_status);
        cv.put(USER_EMAIL_VERIFY_STATUS, user_email_verify_status);


        // Returns the new _id; insertOrThrow raises SQLException rather than returning -1 if the
        // insert fails.
        return db.insertOrThrow(TABLE_NAME, null, cv);

    }

    //---Update a record in the database where user id---
    public boolean update_where_user_id(String user_id, String user_name, String user_email,
                                        String user_phone, String user_password, String user_transaction_password,
                                        String user_dob, String user_age, String user_address_1,
                                        String user_birth_time, String user_place_birth, String user_zodiac,
                                        String user_gendar, String user_city, String user_state_id,
                                        String user_country_id, String user_postal_code, String user_type,
                                        String user_img_url, String user_social_id, String user_role_id,
                                        String user_status, String user_status_type, String user_log_status,
                                        String user_created_date, String user_updated_date, String user_last_login,
                                        String added_by, String user_blocked_status, String user_email_verify_status) {
        // Every column is supplied, so this is a full replace: a null argument writes null into
        // that column rather than leaving the old value.
        ContentValues args = new ContentValues();

        args.put(USER_ID, user_id);
        args.put(USER_NAME, user_name);
        args.put(USER_EMAIL, user_email);
        args.put(USER_PHONE, user_phone);
        args.put(USER_PASSWORD, user_password);
        args.put(USER_TRANSACTION_PASSWORD, user_transaction_password);
        args.put(USER_DOB, user_dob);
        args.put(USER_AGE, user_age);
        args.put(USER_ADDRESS_1, user_address_1);
        args.put(USER_BIRTH_TIME, user_birth_time);
        args.put(USER_PLACE_BIRTH, user_place_birth);
        args.put(USER_ZODIAC, user_zodiac);
        args.put(USER_GENDAR, user_gendar);
        args.put(USER_CITY, user_city);
        args.put(USER_STATE_ID, user_state_id);
        args.put(USER_COUNTRY_ID, user_country_id);
        args.put(USER_POSTAL_CODE, user_postal_code);
        args.put(USER_TYPE, user_type);
        args.put(USER_IMG_URL, user_img_url);
        args.put(USER_SOCIAL_ID, user_social_id);
        args.put(USER_ROLE_ID, user_role_id);
        args.put(USER_STATUS, user_status);
        args.put(USER_STATUS_TYPE, user_status_type);
        args.put(USER_LOG_STATUS, user_log_status);
        args.put(USER_CREATED_DATE, user_created_date);
        args.put(USER_UPDATED_DATE, user_updated_date);
        args.put(USER_LAST_LOGIN, user_last_login);
        args.put(ADDED_BY, added_by);
        args.put(USER_BLOCKED_STATUS, user_blocked_status);
        args.put(USER_EMAIL_VERIFY_STATUS, user_email_verify_status);

        // The WHERE clause uses the same user_id that is written, so matched rows keep their id
        // and all thirty columns are overwritten; with duplicate user_id rows every one is
        // updated, and true means at least one matched.
        return db.update(TABLE_NAME, args, USER_ID + "=?",
                new String[]{user_id}) > 0;
    }

    //---retrieves all the records---
    public Cursor select_all() {
        // The projection fixes Cursor column indices: user_id is index 0, user_gendar 12, added_by
        // 27 and user_email_verify_status 29, thirty columns in all; _id is not included.
        return db.query(TABLE_NAME, new String[]{USER_ID, USER_NAME, USER_EMAIL, USER_PHONE,
                        USER_PASSWORD, USER_TRANSACTION_PASSWORD, USER_DOB, USER_AGE, USER_ADDRESS_1,
                        USER_BIRTH_TIME, USER_PLACE_BIRTH, USER_ZODIAC, USER_GENDAR, USER_CITY, USER_STATE_ID,
                        USER_COUNTRY_ID, USER_POSTAL_CODE, USER_TYPE, USER_IMG_URL, USER_SOCIAL_ID, USER_ROLE_ID,
                        USER_STATUS, USER_STATUS_TYPE, USER_LOG_STATUS, USER_CREATED_DATE, USER_UPDATED_DATE,
                        USER_LAST_LOGIN, ADDED_BY, USER_BLOCKED_STATUS, USER_EMAIL_VERIFY_STATUS},
                null, null, null, null, null);
    }

    //---retrieves a particular records using user id---
    public Cursor select_all_where_user_id(String user_id) {
        // With DISTINCT on, rows identical in all thirty columns collapse into one, but rows
        // sharing the user_id yet differing in any other column each come back.
        return db.query(true, TABLE_NAME, new String[]{USER_ID, USER_NAME, USER_EMAIL, USER_PHONE,
                        USER_PASSWORD, USER_TRANSACTION_PASSWORD, USER_DOB, USER_AGE, USER_ADDRESS_1,
                        USER_BIRTH_TIME, USER_PLACE_BIRTH, USER_ZODIAC, USER_GENDAR, USER_CITY, USER_STATE_ID,
                        USER_COUNTRY_ID, USER_POSTAL_CODE, USER_TYPE, USER_IMG_URL, USER_SOCIAL_ID, USER_ROLE_ID,
                        USER_STATUS, USER_STATUS_TYPE, USER_LOG_STATUS, USER_CREATED_DATE, USER_UPDATED_DATE,
                        USER_LAST_LOGIN, ADDED_BY, USER_BLOCKED_STATUS, USER_EMAIL_VERIFY_STATUS}, USER_ID + "=?",
                new String[]{user_id}, null, null, null, null);
    }

    //---deletes all records---

    public boolean delete_all() {

        // Clears every user row; returns false when the table held none.
        return db.delete(TABLE_NAME, null,
                null) > 0;
    }

    /**
     * Creates the file named by DATABASE_NAME on first open and, on a version change, rebuilds the
     * table from scratch.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                // An exception here is printed and swallowed, so a failed create shows up only
                // later when a statement reaches the missing table.
                db.execSQL(TABLE_CREATE);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Existing users are not migrated; the table is dropped for any version change, then
            // recreated empty by onCreate.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }
    }
}
