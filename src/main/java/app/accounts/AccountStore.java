/*
 * Persists accounts in a key-encrypted SQLCipher database and, on first use, migrates rows out of
 * two older plain SQLite files. The constructor migrates only while "AccountsV2" is absent.
 * LegacyDatabaseHelper opens the oldest plain file, whose upgrade copies its rows into "Accounts"
 * tagged by type, and AccountsDatabaseHelper then exports that file into the encrypted one. After
 * that, reads, saves and deletes go through runTask against the one open database and match rows
 * on both id and type. Account text is converted by AccountFormatter for Authenticator accounts
 * and by OtpAccountSerializer for OTP accounts.
 */
package app.accounts;

import auth.account.Account;
import auth.account.AccountStorage;
import app.auth.AccountFormatter;
import otp.OtpAccountSerializer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

import net.sqlcipher.database.SQLiteDatabase;

public class AccountStore implements AccountStorage {
    /**
     * Opened once in the constructor with the key from DatabaseKeyProvider; the three storage
     * methods query it directly.
     */
    public SQLiteDatabase database;
    /**
     * Set only when a migration ran, and closed before the encrypted database is opened.
     */
    public LegacyDatabaseHelper legacyHelper;

    /**
     * Column 1 ("data") holds the serialized account text that getAccount and the legacy upgrade
     * read back.
     */
    public static final String[] LOOKUP_COLUMNS = new String[]{"id", "data"};

    /**
     * Stored type tags, the enum's dbValue strings, compared in queries and written by the legacy
     * upgrade.
     */
    public String authenticatorType = AccountsDatabaseHelper.AccountType.Authenticator.dbValue;
    public String otpType = AccountsDatabaseHelper.AccountType.OTP.dbValue;

    public AccountStore(Context context) {
        // migrations
        File encryptedDatabase = context.getDatabasePath("AccountsV2");
        // An existing encrypted file means migration has already happened, so both plain files are
        // ignored.
        if (!encryptedDatabase.exists()) {
            File newDatabase = context.getDatabasePath("Accounts");
            File oldDatabase = context.getDatabasePath("ArcotOTP");

            if (newDatabase.exists() || oldDatabase.exists()) {
                // migrate from the unencrypted databases if either of them exists
                legacyHelper = new LegacyDatabaseHelper(context);
                // Opening triggers the upgrade chain: "ArcotOTP" rows move into "Accounts", which
                // is then exported into "AccountsV2".
                legacyHelper.getWritableDatabase();
                ((AccountsDatabaseHelper) legacyHelper.delegate).exportToEncrypted();
                // Closes the plain "Accounts" helper before its own, so the delegate must already
                // exist, which getWritableDatabase above ensures.
                legacyHelper.close();
            }
        }

        // Must come after the export, because this helper's constructor deletes both plain
        // database files.
        EncryptedDatabaseHelper helper = new EncryptedDatabaseHelper(context);
        database = helper.openDatabase();
    }

    @Override
    public void deleteAccount(final String id, final AccountsDatabaseHelper.AccountType accountType) throws Exception {
        // runTask returns delete's row count as an Object, hence the cast; the type condition
        // leaves alone any row with this id stored under another type.
        int deleted = (Integer) this.runTask(new Task() {
            public Object run() {
                return database.delete("accounts", "id=? AND type=?", new String[]{id, accountType.dbValue});
            }
        });

        // No row matched this id and type, for example an id stored as Authenticator but deleted
        // as AccountType.OTP.
        if (deleted == 0) {
            throw new Exception("Unable to find the specified account");
        }
    }

    @Override
    public void saveAccount(final Account account) {
        runTask(new Task() {
            public Object run() {
                // The lookup key becomes the id column, and together with the type it selects the
                // single row to replace.
                String id = account.getLookupKey();
                String accountString = null;
                if (AccountsDatabaseHelper.AccountType.Authenticator == account.getAccountType()) {
                    accountString = AccountFormatter.format(account);
                } else if (AccountsDatabaseHelper.AccountType.OTP == account.getAccountType()) {
                    accountString = OtpAccountSerializer.serialize(account);
                }

                // Fills id, data and type in ACCOUNT_COLUMNS order, matching the accounts table
                // layout.
                ContentValues values = new ContentValues(AccountsDatabaseHelper.ACCOUNT_COLUMNS.length);
                values.put(AccountsDatabaseHelper.ACCOUNT_COLUMNS[0], id);
                values.put(AccountsDatabaseHelper.ACCOUNT_COLUMNS[1], accountString);
                values.put(AccountsDatabaseHelper.ACCOUNT_COLUMNS[2], account.getAccountType().dbValue);

                // Upsert by read: an existing row with this id and type is updated in place,
                // otherwise a new row is inserted; getAccount runs synchronously, so nesting its
                // task here is fine.
                if (getAccount(id, account.getAccountType()) == null)
                    database.insert("accounts", null, values);
                else
                    database.update("accounts", values, "id=? AND type=?", new String[]{id, account.getAccountType().dbValue});

                return null;
            }
        });
    }

    @Override
    public Account getAccount(final String id, final AccountsDatabaseHelper.AccountType type) {
        return (Account) this.runTask(new Task() {
            public Object run() {
                Account out = null;

                // Declared outside the try so the finally block can close whichever query was
                // opened, even if parsing throws.
                Cursor cursor = null;
                try {
                    if (AccountsDatabaseHelper.AccountType.Authenticator == type) {
                        cursor = database.query("accounts", getLookupColumns(), "id=? AND type=?", new String[]{id, authenticatorType}, null, null, null);
                        // Only the first row is read; UNIQUE(id, type) allows at most one.
                        if (cursor.moveToFirst()) {
                            out = AccountFormatter.parse(cursor.getString(cursor.getColumnIndexOrThrow(getLookupColumns()[1])));
                        }
                    } else if (AccountsDatabaseHelper.AccountType.OTP == type) {
                        cursor = database.query("accounts", getLookupColumns(), "id=? AND type=?", new String[]{id, otpType}, null, null, null);
                        if (cursor.moveToFirst()) {
                            out = OtpAccountSerializer.deserialize(cursor.getString(cursor.getColumnIndexOrThrow(getLookupColumns()[1])));
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                // Null when no row matched or the type is neither Authenticator nor OTP.
                return out;
            }
        });
    }

    /**
     * Runs the task synchronously on the calling thread and returns its result; final so
     * subclasses cannot change how tasks run.
     */
    public final Object runTask(Task task) {
        return task.run();
    }

    /**
     * Inner class so the upgrade can use the outer store's type tags. Opening it first opens the
     * old file at version 6, which runs onCreate or onUpgrade there, and then returns the
     * delegate's "Accounts" database.
     */
    @Deprecated
    public class LegacyDatabaseHelper extends SQLiteOpenHelper {
        public Context context;
        public SQLiteOpenHelper delegate = null;
        public net.sqlcipher.database.SQLiteOpenHelper encryptedDelegate = null;

        public LegacyDatabaseHelper(Context context) {
            // At version 6, a file at version 5 goes through the copying upgrade, and anything
            // below 5 is wiped.
            super(context, "ArcotOTP", null, 6);
            this.context = context;
        }

        /**
         * Relies on delegate being non-null, which any getReadableDatabase, getWritableDatabase or
         * onCreate call ensures.
         */
        public synchronized void close() {
            delegate.close();
            super.close();
        }

        @Override
        public android.database.sqlite.SQLiteDatabase getReadableDatabase() {
            if (delegate == null) {
                delegate = new AccountsDatabaseHelper(context);
            }

            // Opening the old file triggers onCreate or onUpgrade, so the copy into the delegate
            // finishes before the delegate's database is returned.
            super.getWritableDatabase();
            return delegate.getReadableDatabase();
        }

        @Override
        public android.database.sqlite.SQLiteDatabase getWritableDatabase() {
            if (delegate == null) {
                delegate = new AccountsDatabaseHelper(context);
            }

            super.getWritableDatabase();
            return delegate.getWritableDatabase();
        }

        @Override
        public void onCreate(android.database.sqlite.SQLiteDatabase db) {
            // The old layout has no type column, and ids are unique on their own.
            db.execSQL("CREATE TABLE accounts (id TEXT UNIQUE, data TEXT)");
            delegate = new AccountsDatabaseHelper(context);
        }

        @Override
        public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
            // Tables older than version 5 are dropped and recreated empty, so none of their rows
            // are migrated.
            if (oldVersion < 5) {
                db.execSQL("DROP TABLE IF EXISTS accounts");
                this.onCreate(db);
                return;
            }

            if (delegate == null) {
                delegate = new AccountsDatabaseHelper(context);
            }

            android.database.sqlite.SQLiteDatabase newDb = delegate.getWritableDatabase();

            // Reads every old row; each is copied with a type tag derived from its content.
            Cursor accountsCursor = db.query("accounts", getLookupColumns(), null, null, null, null, null);

            if (accountsCursor.moveToFirst()) {
                do {
                    String id = accountsCursor.getString(accountsCursor.getColumnIndex(getLookupColumns()[0]));
                    String accountJson = accountsCursor.getString(accountsCursor.getColumnIndex(getLookupColumns()[1]));

                    ContentValues values = new ContentValues(AccountsDatabaseHelper.ACCOUNT_COLUMNS.length);
                    values.put(AccountsDatabaseHelper.ACCOUNT_COLUMNS[0], id);
                    values.put(AccountsDatabaseHelper.ACCOUNT_COLUMNS[1], accountJson);
                    // check if it's an OTP account
                    Account account = null;
                    // The OTP tag is chosen only when OtpAccountSerializer parses the text; a
                    // throw or a null result tags the row Authenticator.
                    try {
                        account = OtpAccountSerializer.deserialize(accountJson);
                    } catch (Exception ignored) {
                    }
                    if (account == null)
                        values.put(AccountsDatabaseHelper.ACCOUNT_COLUMNS[2], authenticatorType);
                    else
                        values.put(AccountsDatabaseHelper.ACCOUNT_COLUMNS[2], otpType);

                    // Android's insert returns -1 instead of throwing when a row conflicts with
                    // UNIQUE(id, type), so the loop carries on.
                    newDb.insert("accounts", null, values);
                } while (accountsCursor.moveToNext());

                // clear the table in the old database
                db.delete("accounts", null, null);
            }
            // Closed after the copy and delete, whether or not any rows existed.
            accountsCursor.close();
        }
    }

    /**
     * Returns the shared array itself, so callers must not change its entries.
     */
    public static String[] getLookupColumns() {
        return LOOKUP_COLUMNS;
    }
}
