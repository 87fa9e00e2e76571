/*
 * Manages a SQLite database with three tables: users, their transactions, and the receipt text
 * lines of each transaction, linked by foreign-key columns. A single lazily created instance is
 * shared by callers. Usernames are stored and looked up in lowercase, so letter case does not
 * matter. On a version change every table is dropped and recreated, which discards the stored
 * data.
 */
package app.helpers.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ReceiptDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Evaluates to 1; raising it makes SQLiteOpenHelper call onUpgrade on the next open, which
     * wipes all tables.
     */
    private static final int DATABASE_VERSION = Integer.valueOf("1");

    private static final String RECEIPTS_USERS_TABLE_NAME = "USERS_RECEIPTS";
    private static final String RECEIPTS_USERS_FIELD_ID = "_id";
    private static final String RECEIPTS_USERS_FIELD_USERNAME = "Username";

    private static final String RECEIPTS_TRANSACTIONS_TABLE_NAME = "TRANSACTIONS";
    private static final String RECEIPTS_TRANSACTIONS_FIELD_ID = "TransactionGuid";
    private static final String RECEIPTS_TRANSACTIONS_FIELD_START_DATE = "StartDate";
    private static final String RECEIPTS_TRANSACTIONS_FIELD_END_DATE = "EndDate";
    private static final String RECEIPTS_TRANSACTIONS_FIELD_STATUS = "StatusFlag";
    private static final String RECEIPTS_TRANSACTIONS_FIELD_USER_ID = "UserId";

    private static final String RECEIPTS_TABLE_NAME = "RECEIPTS";
    private static final String RECEIPTS_FIELD_ID = "_id";
    private static final String RECEIPTS_FIELD_ORDER_NUMBER = "OrderNumber";
    private static final String RECEIPTS_FIELD_TEXT_LINE = "TextLine";
    private static final String RECEIPTS_FIELD_ALIGNMENT = "Alignment";
    private static final String RECEIPTS_FIELD_CHARACTER_STYLE = "CharStyle";
    private static final String RECEIPTS_FIELD_TRANSACTION_ID = "TransactionGuid";

    private static ReceiptDatabaseHelper instance;

    /**
     * The context from the first call is the one kept for the life of the process; later contexts
     * are ignored.
     */
    public static ReceiptDatabaseHelper getInstance(final Context context) {
        // Create or retrieve the instance.
        if (instance == null)
            instance = new ReceiptDatabaseHelper(context);
        return instance;
    }

    private ReceiptDatabaseHelper(Context context) {
        super(context, "GenolAppDatabase.db", null, DATABASE_VERSION);
    }

    /**
     * Returns -1 when no row matches. Column 0 is _id because SELECT * returns columns in declared
     * order.
     */
    private int getUserId(String username) {
        int userId = -1;
        // Open the database for reading.
        SQLiteDatabase db = getReadableDatabase();
        // Execute the query to retrieve the user for the supplied username.
        String sql = "SELECT * FROM " + RECEIPTS_USERS_TABLE_NAME + " WHERE " + RECEIPTS_USERS_FIELD_USERNAME + " =?;";
        // Lowercasing matches addUser, so "ABC" and "abc" find the same row.
        Cursor cursor = db.rawQuery(sql, new String[]{username.toLowerCase()});
        // If we found a matching record then extract the user's id.
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            // Reads the integer key as text and parses it; only the first matching row is used.
            userId = Integer.parseInt(cursor.getString(0));
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
        // Return the user's id.
        return userId;
    }

    public void addUser(String username) {
        // Inserts only when the lowercase name is absent, so repeated calls with "ABC" and "abc"
        // add a single row.
        if (getUserId(username) == -1) {
            // Open the database for writing.
            SQLiteDatabase db = getWritableDatabase();
            // Create the values to insert.
            ContentValues values = new ContentValues();
            values.put(RECEIPTS_USERS_FIELD_USERNAME, username.toLowerCase());
            // Insert the row.
            db.insert(RECEIPTS_USERS_TABLE_NAME, null, values);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Create the table to hold the users.
        String sql = "CREATE TABLE " + RECEIPTS_USERS_TABLE_NAME
                + " (" + RECEIPTS_USERS_FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + RECEIPTS_USERS_FIELD_USERNAME + " TEXT)";
        db.execSQL(sql);

        // Create the table to hold the transactions.
        sql = "CREATE TABLE " + RECEIPTS_TRANSACTIONS_TABLE_NAME
                + " ("
                + RECEIPTS_TRANSACTIONS_FIELD_ID + " TEXT PRIMARY KEY,"
                + RECEIPTS_TRANSACTIONS_FIELD_START_DATE + " TEXT,"
                + RECEIPTS_TRANSACTIONS_FIELD_END_DATE + " TEXT,"
                + RECEIPTS_TRANSACTIONS_FIELD_STATUS + " TEXT,"
                + RECEIPTS_TRANSACTIONS_FIELD_USER_ID + "  INTEGER"
                + ", FOREIGN KEY (" + RECEIPTS_TRANSACTIONS_FIELD_USER_ID + ") REFERENCES " + RECEIPTS_USERS_TABLE_NAME
                + "(" + RECEIPTS_USERS_FIELD_ID + ")"
                + ");";
        db.execSQL(sql);

        // Create the table to hold the receipts for a transaction.
        sql = "CREATE TABLE " + RECEIPTS_TABLE_NAME
                + " ("
                + RECEIPTS_FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + RECEIPTS_FIELD_ORDER_NUMBER + " INTEGER,"
                + RECEIPTS_FIELD_TEXT_LINE + " TEXT,"
                + RECEIPTS_FIELD_ALIGNMENT + " TEXT,"
                + RECEIPTS_FIELD_CHARACTER_STYLE + " TEXT,"
                + RECEIPTS_FIELD_TRANSACTION_ID + " TEXT"
                + ", FOREIGN KEY (" + RECEIPTS_FIELD_TRANSACTION_ID + ") REFERENCES " + RECEIPTS_TRANSACTIONS_TABLE_NAME
                + "(" + RECEIPTS_TRANSACTIONS_FIELD_ID + ")"
                 +");";

        db.execSQL(sql);
    }

    /**
     * Every version change, in either direction, drops all three tables and rebuilds the schema
     * empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Erase all from the database.
        db.execSQL("DROP TABLE IF EXISTS " + RECEIPTS_USERS_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + RECEIPTS_TRANSACTIONS_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + RECEIPTS_TABLE_NAME);

        // Create the new tables.
        onCreate(db);
    }
}
