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

  @Test
  public void migrationOfTheOldestPlainDatabaseKeepsItsAccounts() {
    File file = context.getDatabasePath("ArcotOTP");
    file.getParentFile().mkdirs();
    SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
    old.execSQL("CREATE TABLE accounts (id TEXT UNIQUE, data TEXT)");
    old.execSQL("INSERT INTO accounts VALUES (?, ?)",
        new Object[]{"bob::pay.example.com", OtpAccountSerializer.serialize(otp("bob"))});
    old.execSQL("INSERT INTO accounts VALUES (?, ?)",
        new Object[]{"carol::pay.example.com", app.auth.AccountFormatter.format(authenticator("carol"))});
    old.setVersion(5);
    old.close();

    AccountStore store = new AccountStore(context);

    assertEquals("S-bob", store.getAccount("bob::pay.example.com", AccountType.OTP).getSerial());
    assertEquals("carol",
        store.getAccount("carol::pay.example.com", AccountType.Authenticator).getUserId());
    assertEquals(false, file.exists());
    assertEquals("S-bob",
        new AccountStore(context).getAccount("bob::pay.example.com", AccountType.OTP).getSerial());
  }

  @Test
  public void unsupportedStoreRefusesEachCall() {
    UnsupportedAccountStore store = new UnsupportedAccountStore();
    assertThrows(RuntimeException.class, () -> store.getAccount("a", AccountType.OTP));
    assertThrows(RuntimeException.class, () -> store.saveAccount(otp("a")));
    assertThrows(RuntimeException.class, () -> store.deleteAccount("a", AccountType.OTP));
  }
}
