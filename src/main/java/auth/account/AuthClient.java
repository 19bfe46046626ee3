/*
 * Sets up the Android side of the authenticator and forwards account calls to a Provisioner. The
 * one-argument constructor initialises the app, loads native libraries, installs logging and a
 * default handler, and builds the account repository and journal with their context-bound entries.
 * The two-argument constructor adds the Provisioner and AuthDelegate. provisionAccount also
 * attaches an existing Authenticator record with the same lookup key to the returned AccountInfo.
 */
package auth.account;

import android.content.Context;

import com.aa.foundation.lib.network.CACommException;

import app.accounts.AccountStore;
import app.accounts.AccountsDatabaseHelper;
import authenticator.AuthCallback;
import authenticator.AuthDelegate;
import handlers.DefaultHandler;
import journal.DatabaseJournalEntry;
import journal.Journal;
import journal.JournalEntry;
import logging.LogSink;
import logging.Logger;
import otp.Provisioner;
import services.ServiceRegistry;
import startup.AppInit;
import support.Notifier;

import java.util.Hashtable;

import net.sqlcipher.database.SQLiteDatabase;

public class AuthClient {

  public AccountStore settings = null;
  public Provisioner provisioner;
  public AuthDelegate authDelegate;
  public AuthCallback callback = null;
  public Notifier notifier = null;
  public Context appContext = null;
  public AccountRepository store;
  public Journal journal;

  public String deviceName = "Android Phone";

  public AuthClient(Context context) {
    AppInit.init(context);
    // The SQLCipher native libraries are loaded before the store and journal entries below are
    // built.
    SQLiteDatabase.loadLibs(context);
    Logger.setSink(new LogSink("Authenticator"));
    ServiceRegistry.register(new DefaultHandler());
    store = new AccountRepository();
    this.settings = new AccountStore(context);
    this.addStoreEntry(this.settings);
    journal = new Journal();

    this.addJournalEntry(new DatabaseJournalEntry(context));

    this.setNotifier(new Notifier(this));
  }

  public void deleteAccount(String accountRecordId) {
    // provisioner is set only by setDelegates, so these forwarding calls need the two-argument
    // constructor or a setDelegates call first.
    provisioner.deleteAccount(accountRecordId);
  }

  public String generateOtp(String accountRecordId, String pin, Hashtable attributes) {
    return provisioner.generateOtp(accountRecordId, pin, attributes);
  }

  public AccountInfo provisionAccount(String accountKey, String serialIdRecordId, String oldPin,
      String newPin) {
    Account acct = provisioner.provision(accountKey, serialIdRecordId, oldPin, newPin);
    // Looks for an Authenticator record stored under the new OTP account's lookup key. When one is
    // found, its authenticator goes into the second handler slot.
    Account ai2 = store.find(acct.getLookupKey(),
        AccountsDatabaseHelper.AccountType.Authenticator);

    if (ai2 == null) {
      return new AccountInfo(acct);
    }

    return new AccountInfo(acct).addHandler(new AccountInfo(ai2).getAuthenticator());
  }

  public final void setNotifier(Notifier no) {
    this.notifier = no;
  }

  public final void setAppContext(Context context) {
    this.appContext = context;
  }

  public void addJournalEntry(JournalEntry entry) {
    journal.add(entry);
  }

  public void setDelegates(Provisioner provisioner, AuthDelegate authDelegate) {
    this.provisioner = provisioner;
    this.authDelegate = authDelegate;
  }

  public void addStoreEntry(AccountStorage entry) {
    store.addEntry(entry);
  }

  public AuthClient(Context appContext, AuthCallback callback) {
    this(appContext);

    try {
      // A null callback becomes a CACommException with code 1. That exception, and any failure
      // while building the delegates, is rethrown unchanged through sneakyThrow.
      if (callback != null) {
        this.callback = callback;
        this.setAppContext(appContext);
        this.setDelegates(new Provisioner(this.appContext), new AuthDelegate(appContext, callback));

      } else {
        Logger.write("AuthentcatorDelegate is null...");
        throw new CACommException(1, "Error while register Device ", null);
      }

    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  // rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
