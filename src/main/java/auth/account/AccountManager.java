/*
 * Runs the operations on OTP accounts against the repository in store: provisioning from a server
 * URL and key URI, code generation, PIN reset and deletion. Each operation is a GuardedTask passed
 * to runGuarded, which maps failures to AccountException codes and rethrows them unchecked. Work
 * on an account's SecureStore is bracketed by journal.open and journal.close, with close in a
 * finally block. Changed accounts are saved back to the repository afterwards.
 */
package auth.account;

import com.aa.foundation.lib.AccountException;

import app.accounts.AccountsDatabaseHelper;
import cipher.PinCipher;
import domain.DomainResolver;
import encoding.ByteEncoder;
import journal.Journal;
import journal.JournalEntry;
import keystore.SecureStore;
import logging.Logger;
import otp.KeyStoreFactory;
import otp.UrlParams;
import text.Strings;
import uri.KeyUri;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Hashtable;

public abstract class AccountManager {

  public AccountRepository store;
  public Journal journal;

  public AccountManager() {
    log("Constructing...");
    store = new AccountRepository();
    journal = new Journal();
  }

  public void deleteAccount(final String accountRecordId) {
    log("Deleting account..." + Strings.join(accountRecordId, "::"));
    this.runGuarded(new GuardedTask() {
      @Override
      public Object execute() throws AccountException {
        // Error 34 means no account id or no matching account; the other operations use the same
        // code.
        if (accountRecordId == null) throw newError(34);

        store.delete(accountRecordId, AccountsDatabaseHelper.AccountType.OTP);
        return null;
      }
    });
  }

  public String generateOtp(final String accountRecordId, final String pin,
      Hashtable attributes) {
    log("Generating OTP for..." + Strings.join(accountRecordId, "::"));
    GenerateOtpTask task = new GenerateOtpTask() {
      @Override
      public Object execute() throws AccountException {
        if (accountRecordId == null) throw newError(34);

        Account account = store.find(accountRecordId,
            AccountsDatabaseHelper.AccountType.OTP);
        if (account == null) throw newError(34);

        // Compared in milliseconds: an account that expires exactly now still passes, while an
        // earlier expiry gives error 44.
        if (account.getExpiresAt() - (new Date()).getTime() < 0L)
          throw newError(44);

        byte[] pinBytes = null;
        // A maximum PIN length of 0 means the fixed built-in PIN is used and the caller's pin is
        // ignored. Otherwise a non-empty pin is required, and a missing one gives error 35. A pin
        // of spaces passes, since only length is checked.
        if (account.getMaxPinLength() == 0) {
          String magicStaticPin = "7356278";
          pinBytes = encodeUtf8(magicStaticPin.toCharArray());
        } else if (pin != null && isNonEmpty(pin.toCharArray())) {
          pinBytes = encodeUtf8(pin.toCharArray());
        } else throw newError(35);

        SecureStore svs = account.keyStore;
        journal.open(svs);
        // When the caller passed a table, ht is that same object, so DLTA and anything the
        // generator adds end up in the caller's Hashtable.
        Hashtable ht = this.extras == null ? new Hashtable() : this.extras;

        if ("totp".equalsIgnoreCase(account.kind)) {
          try {
            // A missing DLTA makes getAttribute return null and Hashtable.put throw, and the empty
            // catch absorbs that.
            ht.put("DLTA", account.getAttribute("DLTA"));
          } catch (Exception ignored) {
            // DLTA is optional
          }
        }

        String otp;
        try {
          // Closing in finally keeps the journal bracket balanced even when generation throws.
          otp = KeyStoreFactory.forStore(svs).generate(pinBytes, ht);
        } finally {
          journal.close(svs);
        }
        account.lastUsed = System.currentTimeMillis();
        account.useCount++;
        store.save(account);
        this.extras = ht;
        return otp;
      }
    };
    // extras must be set before runGuarded runs the task, because the task reads it.
    task.extras = attributes;
    return (String) this.runGuarded(task);
  }

  public Account provision(String accountKey, String serialIdRecordId, String oldPin,
      String newPin) {
    // The first argument becomes createAccount's serverUrl and the second becomes its keyUri; null
    // pins stay null.
    return this.createAccount(accountKey, serialIdRecordId,
        oldPin == null ? null : oldPin.toCharArray(),
        newPin == null ? null : newPin.toCharArray());
  }

  public void addJournalEntry(JournalEntry entry) {
    journal.add(entry);
  }

  public void addStoreEntry(AccountStorage entry) {
    store.addEntry(entry);
  }

  public final Account createAccount(final String serverUrl, final String keyUri,
      final char[] oldPinArr, final char[] newPinArry) {
    this.log("Provisioning Account...");
    return (Account) this.runGuarded(new GuardedTask() {
      @Override
      public Object execute() throws AccountException {
        char[] newPinArr = newPinArry;
        if (!isNotBlankText(keyUri)) throw newError(31);

        if (!isNotBlankText(serverUrl))
          throw newError(32);

        KeyUri ku = null;
        try {
          ku = new KeyUri(keyUri);
        } catch (Exception ex) {
          throw ErrorFactory.create(31);
        }
        byte[] oldPin = null;
        byte[] newPin = null;

        // With an old PIN, the pin type in the server URL decides what happens. A nonzero type
        // needs a new PIN or fails with error 35, and type zero replaces any new PIN with the
        // fixed built-in one. Without an old PIN, the new PIN is used as given, possibly null.
        if (oldPinArr != null) {
          oldPin = encodeUtf8(oldPinArr);
          int ptyp = UrlParams.pinTypeOf(serverUrl);
          if (ptyp != 0 && newPinArr == null) {
            throw newError(35);
          }

          if (ptyp == 0) {
            newPinArr = "7356278".toCharArray();
          }
        }

        if (newPinArr != null) {
          newPin = encodeUtf8(newPinArr);
        }

        //Create keystore using url parameters
        UrlParams up = new UrlParams(serverUrl);
        String skipKeyFlag = UrlParams.value(serverUrl, "roam");
        boolean skipKey = false;

        // roam=true, in any letter case, leaves the key store's PIN untouched.
        if (skipKeyFlag != null && skipKeyFlag.equalsIgnoreCase("true")) {
          skipKey = true;
        }

        if (!up.valid) {
          throw ErrorFactory.createWithDetail(42, up.error);
        }

        long createAt = (new Date()).getTime();

        long expiryAt = 0L;

        if (up.expiry != null) {
          // The URL gives expiry in seconds, so "3600" becomes 3,600,000 ms. Non-numeric text
          // throws NumberFormatException, which runGuarded reports as error 1.
          expiryAt = Long.parseLong(up.expiry) * 1000L;
        }

        if (expiryAt == 0L) {
          expiryAt = createAt + 31536000000L; // +1year by default
        }

        //Check expiryAt
        if (expiryAt - createAt < 0L) {

          // A past expiry fails with error 44 before any key store is built.
          throw newError(44);
        }

        SecureStore ks = KeyStoreFactory.fromString(up.secret);
        if (!skipKey) {
          PinCipher skc = KeyStoreFactory.forStore(ks);

          if (oldPinArr != null) {
            // An old PIN means a PIN change; otherwise a new PIN alone is set; with neither, the
            // store stays as parsed.
            skc.changePin(oldPin, newPin);
          } else if (newPinArr != null) skc.setPin(newPin);
        }

        journal.close(ks);

        //create account object for this
        Account account = new Account(ks.serialize());
        // The account is rebuilt from the serialized store, so Account's record constructor fills
        // userId, orgId, kind and PIN type. The lines below then overwrite userId and PIN type.
        String accountUrl = ku.getLabel();

        account.accountKey = accountUrl;

        //try to get the actual issuer
        String issuer = DomainResolver.resolve(accountUrl);
        // A resolved issuer is recorded in the crossdomain attribute; when nothing resolves, that
        // attribute stays unset.
        if (issuer != null) account.addCrossDomain(issuer);

        account.userId = up.name;
        account.alternateName = up.displayName != null ? up.displayName : up.name;
        account.alias = account.secretId = keyUri;
        account.serial = up.serial;
        account.createdAt = createAt;
        account.lastUsed = 0L;
        account.expiresAt = expiryAt;
        account.useCount = 0;
        account.pver = up.pver;
        boolean rsupFlag = false;

        // rsup is honoured only when pver is not "1.0", and then only for the exact text "true"
        // after trimming.
        if (!"1.0".equals(account.pver) && up.rsup != null) {
          rsupFlag = up.rsup.trim().equals("true");
        }

        account.rsup = rsupFlag;
        // Written straight into the table, because putAttribute would refuse RSUP for an OTP
        // account.
        account.attributes.put("RSUP", rsupFlag ? "true" : "false");
        account.pinType = up.pinType;

        store.save(account);
        return account;
      }
    });
  }

  public void resetPin(String paramAccountId, String oldPin, String newPin)
      throws AccountException {
    // Blank means null or only whitespace. Either PIN being blank gives error 35 before any
    // lookup.
    if (!isNotBlankText(oldPin) || !isNotBlankText(newPin))
      throw newError(35);
    this.applyPinReset(paramAccountId, oldPin.toCharArray(), newPin.toCharArray());
  }

  public final void applyPinReset(final String paramAccountId, final char[] oldPinArr, final char[] newPinArr) {
    this.log("Resetting pin for..." + paramAccountId);
    this.runGuarded(new GuardedTask() {
      @Override
      public Object execute() throws AccountException {
        if (paramAccountId == null) throw newError(34);

        Account account = store.find(paramAccountId,
            AccountsDatabaseHelper.AccountType.OTP);
        if (account == null) throw newError(34);

        if (!isNonEmpty(oldPinArr) || !isNonEmpty(newPinArr))
          throw newError(35);

        byte[] oldPin = encodeUtf8(oldPinArr);
        byte[] newPin = encodeUtf8(newPinArr);

        SecureStore svs = account.keyStore;
        journal.open(svs);
        try {
          KeyStoreFactory.forStore(svs).changePin(oldPin, newPin);
        } finally {
          journal.close(svs);
        }
        store.save(account);
        return null;
      }
    });
  }

  public static AccountException newError(int errorCode) {
    return ErrorFactory.create(errorCode);
  }

  public static void log(String msg) {
    Logger.write("Lib - " + msg);
  }

  public static byte[] encodeUtf8(char[] chars) throws AccountException {
    try {
      ByteEncoder encoder = ByteEncoder.forCharset("UTF-8");
      return encoder.encode(chars);
    } catch (UnsupportedEncodingException e) {
      // A missing UTF-8 charset becomes error 45.
      throw ErrorFactory.wrap(45, e);
    }
  }

  public static boolean isNonEmpty(char[] chars) {
    return chars != null && chars.length != 0;
  }

  public static boolean isNotBlankText(String str) {
    return str != null && str.trim().length() != 0;
  }

  public final Object runGuarded(GuardedTask task) {
    try {
      try {
        // AccountException passes through unchanged, and any other Exception is wrapped as error
        // 1. The outer catch then rethrows the result without a throws clause, so callers see
        // unchecked failures.
        return task.execute();
      } catch (AccountException e) {
        throw e;
      } catch (Exception e) {
        throw ErrorFactory.wrap(1, e);
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  // rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased, so the Throwable leaves here unchanged. The RuntimeException return
    // type only lets callers write throw sneakyThrow(t).
    throw (T) thrown;
  }
}
