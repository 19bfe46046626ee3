/*
 * Opens the SQLCipher-encrypted "AccountsV2" database at version 8 with the key from
 * DatabaseKeyProvider. Constructing the helper deletes both plain legacy files, so AccountStore
 * finishes any export before creating it; openDatabase then returns the writable database.
 */
package app.accounts;

import android.content.Context;

import java.io.File;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

import security.DatabaseKeyProvider;

public class EncryptedDatabaseHelper extends SQLiteOpenHelper {
    public Context context;

    public EncryptedDatabaseHelper(Context context) {
        super(context, "AccountsV2", null, 8);
        this.context = context;

        // Runs on every construction, not only after a migration.
        deleteLegacyFiles();
    }

    public final void deleteLegacyFiles() {
        File oldAccounts = context.getDatabasePath("ArcotOTP");
        File normalAccounts = context.getDatabasePath("Accounts");

        if (oldAccounts.exists()) {
            oldAccounts.delete();
        }
        if (normalAccounts.exists()) {
            normalAccounts.delete();
        }
    }

    public SQLiteDatabase openDatabase() {
        String masterKey = DatabaseKeyProvider.getDatabaseKey(context);

        return this.getWritableDatabase(masterKey);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // "if not exists" keeps creation from failing when the table is already there.
        sqLiteDatabase.execSQL("CREATE TABLE if not exists accounts (id TEXT, data TEXT, type TEXT, UNIQUE(id, type) )");
    }

    /**
     * No steps exist for moving from earlier versions.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }
}
