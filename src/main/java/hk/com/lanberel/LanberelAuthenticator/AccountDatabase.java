/*
 * Stores the authenticator's OTP accounts in a single SQLite table keyed by a unique name, opened
 * through an anonymous SQLiteOpenHelper that creates the table on first use. Every lookup queries
 * by name and reads one column, returning null when no row matches, and writes also target rows by
 * name. A position column keeps the list order. addAccount places new names after the highest
 * position, listAccounts reads by position and then by id, and moveAccount rewrites every position
 * in one transaction. buildAccountRecord filters that ordered list by a leading name prefix.
 */
package hk.com.lanberel.LanberelAuthenticator;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The token accounts: name, Base32 secret, counter (HOTP), type, account id and the order the
 * list shows them in, kept in SQLite.
 * <p>
 * A registered token's name is "cacc&amp;&amp;site&amp;&amp;broker name&amp;&amp;registration id&amp;&amp;masked cacc".
 */
public class AccountDatabase {

    /**
     * The value is what gets stored in the type column; getEnum maps it back and returns null for
     * any other number.
     */
    public enum OtpType {
        TOTP(0),
        HOTP(1);

        public final Integer value;

        OtpType(Integer value) {
            this.value = value;
        }

        public static OtpType getEnum(Integer value) {
            for (OtpType type : OtpType.values()) {
                if (type.value.equals(value)) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * Used whenever a counter is null, both as the stored start value and as the base that
     * incrementCounter adds one to. It is public and mutable, so changing it affects later writes.
     */
    public static Integer defaultCounter = 0;

    static final String DATABASE_NAME = "databases";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "accounts";
    private static final String ID_COLUMN = "_id";
    /**
     * Installed databases already have columns with these names, and onUpgrade does nothing, so
     * changing any column string here breaks reads of existing data.
     */
    private static final String NAME_COLUMN = "email";
    private static final String SECRET_COLUMN = "secret";
    private static final String COUNTER_COLUMN = "counter";
    private static final String TYPE_COLUMN = "type";
    private static final String ACCOUNT_ID_COLUMN = "account_id";
    private static final String POSITION_COLUMN = "position";

    private final SQLiteOpenHelper helper;

    public AccountDatabase(Context context) {
        // Uses the application context when there is one, so the helper does not keep an activity
        // alive.
        helper = new SQLiteOpenHelper(context.getApplicationContext() != null ? context.getApplicationContext() : context,
                DATABASE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // UNIQUE on the name makes a second insert of the same name fail, which is why
                // addAccount checks nameExists first and updates instead.
                db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                        + ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + NAME_COLUMN + " TEXT NOT NULL UNIQUE, "
                        + SECRET_COLUMN + " TEXT NOT NULL, "
                        + COUNTER_COLUMN + " INTEGER DEFAULT 0, "
                        + TYPE_COLUMN + " INTEGER, "
                        + ACCOUNT_ID_COLUMN + " TEXT, "
                        + POSITION_COLUMN + " INTEGER DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** Decodes a Base32 secret; null when it is not valid Base32. */
    public static byte[] decodeSecret(String secret) {
        if (secret == null) {
            return null;
        }
        return Base32Encoder.decode(secret);
    }

    private SQLiteDatabase db() {
        // getWritableDatabase opens or creates the file on the first call and returns the same
        // open database afterwards, until close; every method here goes through it.
        return helper.getWritableDatabase();
    }

    private Cursor getAccount(String name) {
        // Matches the exact name, case-sensitively under SQLite's default collation. The caller
        // must close the returned cursor, as every caller here does in a finally block.
        return db().query(TABLE_NAME, null, NAME_COLUMN + " = ?", new String[]{name}, null, null, null);
    }

    public boolean nameExists(String name) {
        Cursor cursor = getAccount(name);
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    public String getSecret(String name) {
        Cursor cursor = getAccount(name);
        try {
            // getColumnIndex looks the column up by name, so the order of columns in the table
            // does not matter.
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(SECRET_COLUMN)) : null;
        } finally {
            cursor.close();
        }
    }

    public Integer getCounter(String name) {
        Cursor cursor = getAccount(name);
        try {
            // Boxed so that a missing account, returned as null, differs from a stored counter of
            // 0.
            return cursor.moveToFirst() ? Integer.valueOf(cursor.getInt(cursor.getColumnIndex(COUNTER_COLUMN))) : null;
        } finally {
            cursor.close();
        }
    }

    public OtpType getOtpType(String name) {
        Cursor cursor = getAccount(name);
        try {
            // A stored type number other than 0 or 1 comes back as null from getEnum.
            return cursor.moveToFirst() ? OtpType.getEnum(cursor.getInt(cursor.getColumnIndex(TYPE_COLUMN))) : null;
        } finally {
            cursor.close();
        }
    }

    public String getAccountID(String name) {
        Cursor cursor = getAccount(name);
        try {
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(ACCOUNT_ID_COLUMN)) : null;
        } finally {
            cursor.close();
        }
    }

    public void incrementCounter(String name) {
        // Example: a counter of 4 is written back as 5. For a name with no row, the update matches
        // nothing, so no account is created.
        Integer counter = getCounter(name);
        ContentValues values = new ContentValues();
        values.put(COUNTER_COLUMN, (counter == null ? defaultCounter : counter) + 1);
        db().update(TABLE_NAME, values, NAME_COLUMN + " = ?", new String[]{name});
    }

    /** Adds the account at the end of the list, or replaces the one of the same name in place. */
    public void addAccount(String name, String secret, String accountID, OtpType type, Integer counter) {
        ContentValues values = new ContentValues();
        values.put(NAME_COLUMN, name);
        values.put(SECRET_COLUMN, secret);
        values.put(ACCOUNT_ID_COLUMN, accountID);
        // type must not be null, because its value is read directly.
        values.put(TYPE_COLUMN, type.value);
        values.put(COUNTER_COLUMN, counter == null ? defaultCounter : counter);
        // On update, values carries no position, so a replaced account keeps its place in the
        // list; only a new account takes nextPosition().
        if (nameExists(name)) {
            db().update(TABLE_NAME, values, NAME_COLUMN + " = ?", new String[]{name});
        } else {
            values.put(POSITION_COLUMN, nextPosition());
            db().insert(TABLE_NAME, null, values);
        }
    }

    /** Gives the account a new name, keeping its secret, counter, type and place. */
    public void rename(String oldName, String newName) {
        ContentValues values = new ContentValues();
        values.put(NAME_COLUMN, newName);
        // Matches no row and changes nothing when oldName does not exist.
        db().update(TABLE_NAME, values, NAME_COLUMN + " = ?", new String[]{oldName});
    }

    private int nextPosition() {
        // MAX over an empty table is NULL, hence the isNull check. The first account gets 0, and
        // with positions 0 to 3 in use the next one gets 4.
        Cursor cursor = db().rawQuery("SELECT MAX(" + POSITION_COLUMN + ") FROM " + TABLE_NAME, null);
        try {
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getInt(0) + 1 : 0;
        } finally {
            cursor.close();
        }
    }

    public void deleteAccount(String name) {
        db().delete(TABLE_NAME, NAME_COLUMN + " = ?", new String[]{name});
    }

    public void deleteAllData() {
        db().delete(TABLE_NAME, null, null);
    }

    /** Adds the names in list order to result and returns how many there are. */
    public int listAccounts(List<String> result) {
        // Sorting by id after position keeps rows that share a position in insertion order, for
        // example rows that all hold the default 0.
        Cursor cursor = db().query(TABLE_NAME, new String[]{NAME_COLUMN}, null, null, null, null,
                POSITION_COLUMN + ", " + ID_COLUMN);
        try {
            int count = 0;
            while (cursor.moveToNext()) {
                result.add(cursor.getString(0));
                count++;
            }
            return count;
        } finally {
            cursor.close();
        }
    }

    /** Moves the account at list position from to position to; the others keep their order. */
    public void moveAccount(int from, int to) {
        List<String> names = new ArrayList<String>();
        listAccounts(names);
        // Indexes out of range, or equal to each other, return without writing anything.
        if (from < 0 || from >= names.size() || to < 0 || to >= names.size() || from == to) {
            return;
        }
        // Example: for [A, B, C, D] with from 0 and to 2, removing A gives [B, C, D], and
        // inserting it at 2 gives [B, C, A, D].
        names.add(to, names.remove(from));
        SQLiteDatabase db = db();
        // Every row is renumbered 0 to n−1 inside one transaction, so a failure partway leaves the
        // old order. Any gaps or ties in the stored positions also disappear.
        db.beginTransaction();
        try {
            for (int i = 0; i < names.size(); i++) {
                ContentValues values = new ContentValues();
                values.put(POSITION_COLUMN, i);
                db.update(TABLE_NAME, values, NAME_COLUMN + " = ?", new String[]{names.get(i)});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public boolean isGoogleAccount(String name) {
        // Returns false for null and otherwise compares only the name's ending, case-sensitively.
        return name != null && (name.endsWith("@gmail.com") || name.endsWith("@google.com"));
    }

    /**
     * The names of the accounts whose first fields are the given "cacc&amp;&amp;site", joined by
     * "&amp;&amp;&amp;"; "" when there are none.
     */
    public String buildAccountRecord(String prefix) {
        List<String> names = new ArrayList<String>();
        listAccounts(names);
        StringBuilder sb = new StringBuilder();
        for (String name : names) {
            // Requiring "&&" after the prefix keeps a longer site from matching. For example,
            // prefix "c&&s" matches "c&&s&&b&&r&&m" but not "c&&s2&&b&&r&&m".
            if (name.equals(prefix) || name.startsWith(prefix + "&&")) {
                // The separator is added only between names, so a single match yields just that
                // name.
                if (sb.length() > 0) {
                    sb.append("&&&");
                }
                sb.append(name);
            }
        }
        return sb.toString();
    }

    public void close() {
        // Closes the helper's open database; a later call through db() opens it again.
        helper.close();
    }
}
