package app.accounts;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;

import security.DatabaseKeyProvider;

/**
 * Helper for the plain "Accounts" database at schema version 7; exportToEncrypted copies it into
 * "AccountsV2".
 */
public class AccountsDatabaseHelper extends SQLiteOpenHelper {
    // Column names of the accounts table
    public static final String[] ACCOUNT_COLUMNS = new String[]{
            "id",
            "data",
            "type"
    };

    public enum AccountType {
        OTP("OTP"),
        AuthID("AuthID"),
        Authenticator("Authenticator");

        public final String dbValue;

        AccountType(String dbValue) {
            this.dbValue = dbValue;
        }
    }

    public Context context;

    public AccountsDatabaseHelper(Context context) {
        super(context, "Accounts", null, 7);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The unique pair (id, type) lets the same id exist once per account type.
        db.execSQL("CREATE TABLE accounts (id TEXT, data TEXT, type TEXT, UNIQUE(id, type) )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Nothing to change in place: AccountStore exports the rows once the migration is done,
        // as the export reads this database on a second connection.
    }

    public void exportToEncrypted() {
        // Copies the plain "Accounts" database into the encrypted "AccountsV2" database
        File normalAccounts = context.getDatabasePath("Accounts");
        File encryptedAccounts = context.getDatabasePath("AccountsV2");

        // The same key is used to open "AccountsV2" in EncryptedDatabaseHelper, so the exported
        // copy can be read there.
        String masterKey = DatabaseKeyProvider.getDatabaseKey(context);

        // An empty password opens the plain file through SQLCipher so sqlcipher_export can copy it
        // into a keyed database.
        net.sqlcipher.database.SQLiteDatabase rawDb = net.sqlcipher.database.SQLiteDatabase.openOrCreateDatabase(normalAccounts, "", null);

        try {
            // The key is placed inside the SQL text, so a quote character in the key or path would
            // break this statement.
            rawDb.rawExecSQL(String.format("ATTACH DATABASE '%s' AS encrypted KEY '%s'", encryptedAccounts.getAbsolutePath(), masterKey));
            rawDb.rawExecSQL("select sqlcipher_export('encrypted')");
            rawDb.rawExecSQL("DETACH DATABASE encrypted");
        } catch (Exception e) {
            // Failures are only logged; the migration still completes and the plain file stays in
            // place.
            Log.e("CommonDBHelper", "CommonDBHelper: " + e.getMessage());
        } finally {
            rawDb.close();
        }
    }
}
