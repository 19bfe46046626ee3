package app.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.accounts.AccountsDatabaseHelper.AccountType;
import auth.account.Account;
import keystore.SecureStore;
import otp.OtpAccountSerializer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AccountStoreTest {

  Context context;

  @Before
  public void setUp() {
    context = RuntimeEnvironment.getApplication();
  }

  static Account otp(String user) {
    Account account = new Account(AccountType.OTP);
    account.keyStore = new SecureStore();
    account.userId = user;
    account.kind = "hotp";
    account.accountKey = "pay.example.com";
    account.serial = "S-" + user;
    return account;
  }

  static Account authenticator(String user) {
    Account account = new Account(AccountType.Authenticator);
    account.userId = user;
    account.accountKey = "pay.example.com";
    account.alternateName = "Name of " + user;
    return account;
  }

  @Test
  public void saveGetDeleteBothTypes() throws Exception {
    AccountStore store = new AccountStore(context);
    store.saveAccount(otp("alice"));
    store.saveAccount(authenticator("alice"));
    Account changed = otp("alice");
    changed.useCount = 3;
    store.saveAccount(changed);

    Account got = store.getAccount("alice::pay.example.com", AccountType.OTP);
    assertEquals("S-alice", got.getSerial());
    assertEquals(3, got.getUseCount());
    assertEquals("hotp", got.getKind());
    assertEquals("Name of alice",
        store.getAccount("alice::pay.example.com", AccountType.Authenticator).getAlternateName());

    store.deleteAccount("alice::pay.example.com", AccountType.OTP);
    assertNull(store.getAccount("alice::pay.example.com", AccountType.OTP));
    assertEquals("alice", store.getAccount("alice::pay.example.com", AccountType.Authenticator).getUserId());
    assertThrows(Exception.class, () -> store.deleteAccount("alice::pay.example.com", AccountType.OTP));
  }

  /** A plain database as an older app version left it. */
  void plainDatabase(String name, int version, String schema, Object[] row) {
    File file = context.getDatabasePath(name);
    file.getParentFile().mkdirs();
    SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
    db.execSQL(schema);
    db.execSQL("INSERT INTO accounts VALUES (?, ?" + (row.length == 3 ? ", ?)" : ")"), row);
    db.setVersion(version);
    db.close();
  }

  void oldestDatabaseWithBob() {
    plainDatabase("ArcotOTP", 5, "CREATE TABLE accounts (id TEXT UNIQUE, data TEXT)",
        new Object[]{"bob::pay.example.com", OtpAccountSerializer.serialize(otp("bob"))});
  }

  @Test
  public void migrationOfTheOldestPlainDatabaseKeepsItsAccounts() {
    oldestDatabaseWithBob();

    new AccountStore(context);
    AccountStore store = new AccountStore(context);

    assertEquals("S-bob", store.getAccount("bob::pay.example.com", AccountType.OTP).getSerial());
    assertEquals(false, context.getDatabasePath("ArcotOTP").exists());
  }

  @Test
  public void migrationOfBothPlainDatabasesKeepsAllAccounts() {
    oldestDatabaseWithBob();
    plainDatabase("Accounts", 6, "CREATE TABLE accounts (id TEXT, data TEXT, type TEXT, UNIQUE(id, type) )",
        new Object[]{"carol::pay.example.com", app.auth.AccountFormatter.format(authenticator("carol")),
            "Authenticator"});

    AccountStore store = new AccountStore(context);

    assertEquals("S-bob", store.getAccount("bob::pay.example.com", AccountType.OTP).getSerial());
    assertEquals("carol",
        store.getAccount("carol::pay.example.com", AccountType.Authenticator).getUserId());
  }

  @Test
  public void unsupportedStoreRefusesEachCall() {
    UnsupportedAccountStore store = new UnsupportedAccountStore();
    assertThrows(RuntimeException.class, () -> store.getAccount("a", AccountType.OTP));
    assertThrows(RuntimeException.class, () -> store.saveAccount(otp("a")));
    assertThrows(RuntimeException.class, () -> store.deleteAccount("a", AccountType.OTP));
  }
}
