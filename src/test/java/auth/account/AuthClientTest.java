/*
 * Runs AuthClient's OTP lifecycle on Robolectric: provisioning a sealed key record, generating
 * HOTP and TOTP codes, deleting the account, and changing its PIN through Provisioner. params
 * builds the record that provisioning takes, sealed with the activation code "ACT-1", and each
 * test provisions with PIN "1234" before using the account. code turns a thrown AccountException
 * into its number so each error case reads as one assertEquals. Accounts are read back through
 * AccountStore to check what was saved.
 */
package auth.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.aa.foundation.lib.AccountException;

import app.accounts.AccountStore;
import app.accounts.AccountsDatabaseHelper.AccountType;
import keystore.SecureStore;
import otp.KeyStoreFactory;
import otp.Provisioner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.util.Hashtable;

@RunWith(RobolectricTestRunner.class)
public class AuthClientTest {

  static final String KEY_URI = "https://pay.example.com/otp";
  /**
   * The lookup key of the provisioned account: the user name in lower case, "::", and the host of
   * KEY_URI.
   */
  static final String ID = "alice::pay.example.com";

  Context context;
  AuthClient client;

  @Before
  public void setUp() {
    context = RuntimeEnvironment.getApplication();
    client = new AuthClient(context, () -> "push-token");
  }

  /** A HOTP record with the RFC 4226 test key, sealed with the activation code "ACT-1". */
  static String params(String extra) throws Exception {
    return params("hotp", "6", extra);
  }

  static String params(String type, String digits, String extra) throws Exception {
    SecureStore record = new SecureStore();
    record.put("TYPE", type);
    record.put("PDK_", "3132333435363738393031323334353637383930");
    // The counter starts at zero, so the first generated code is that of counter 0.
    record.put("CTR_", "0000000000000000");
    record.put("DIGS", digits);
    record.put("TVAR", "0");
    record.put("TSTP", "30");
    // Seals the record with the activation code; provisioning must be given the same code to open
    // it.
    KeyStoreFactory.forStore(record).setPin("ACT-1".getBytes("UTF-8"));
    // The record is URL-encoded because it travels as one field of an &-joined string; extra is
    // appended as is, so callers start it with "&".
    return "secret=" + URLEncoder.encode(record.serialize(), "UTF-8") + "&name=Alice" + extra;
  }

  /**
   * Like Runnable but allowed to throw, so lambdas can call methods with checked exceptions.
   */
  interface Call {
    void run() throws Exception;
  }

  /** The code of the AccountException that the call throws. */
  static int code(Call call) throws Exception {
    try {
      call.run();
    } catch (AccountException e) {
      return e.getCode();
    }
    fail("no error");
    // Never reached, since fail throws; the return satisfies the compiler. That AssertionError is
    // no AccountException, so the catch above lets it through.
    return 0;
  }

  @Test
  public void provisionSavesTheAccount() throws Exception {
    Account authenticator = new Account(AccountType.Authenticator);
    authenticator.userId = "Alice";
    authenticator.accountKey = "pay.example.com";
    // An Authenticator account for the same user and host is saved first; the assertion on
    // getAuthenticator below relies on it.
    new AccountStore(context).saveAccount(authenticator);

    AccountInfo info = client.provisionAccount(params("&serial=S1"), KEY_URI, "ACT-1", "1234");

    assertEquals(ID, info.getLookupKey());
    assertEquals(AccountType.OTP, info.handlers[0].getType());
    assertNotNull(info.getAuthenticator());
    Account saved = new AccountStore(context).getAccount(ID, AccountType.OTP);
    assertEquals("S1", saved.getSerial());
    // Here crossdomain is "example.com", the URI host "pay.example.com" without its first label.
    assertEquals("example.com", saved.getAttribute("crossdomain"));
  }

  @Test
  public void provisionErrors() throws Exception {
    String good = params("");
    // Blank and non-URL key URIs give 31, empty parameters 32, parameters without a secret 42; a
    // missing PIN and a wrong activation code share 35, and an expiry field gives 44.
    assertEquals(31, code(() -> client.provisionAccount(good, " ", "ACT-1", "1234")));
    assertEquals(31, code(() -> client.provisionAccount(good, "no uri", "ACT-1", "1234")));
    assertEquals(32, code(() -> client.provisionAccount("", KEY_URI, "ACT-1", "1234")));
    assertEquals(42, code(() -> client.provisionAccount("name=Alice", KEY_URI, "ACT-1", "1234")));
    assertEquals(35, code(() -> client.provisionAccount(good, KEY_URI, "ACT-1", null)));
    assertEquals(35, code(() -> client.provisionAccount(good, KEY_URI, "WRONG", "1234")));
    assertEquals(44, code(() -> client.provisionAccount(params("&expiry=1000"), KEY_URI, "ACT-1", "1234")));
  }

  @Test
  public void generateOtpGivesTheHotpOfTheStoredKey() throws Exception {
    client.provisionAccount(params(""), KEY_URI, "ACT-1", "1234");

    // The two calls give the codes for counters 0 and 1; each call advances the stored counter,
    // which is why the use count is 2 afterwards. A Hashtable or null are both accepted for
    // attributes.
    assertEquals("755224", client.generateOtp(ID, "1234", new Hashtable()));
    assertEquals("287082", client.generateOtp(ID, "1234", null));
    Account saved = new AccountStore(context).getAccount(ID, AccountType.OTP);
    assertEquals(2, saved.getUseCount());
    assertNotEquals(0L, saved.getLastUsed());
    // A wrong or blank PIN gives 35, an unknown lookup key 34.
    assertEquals(35, code(() -> client.generateOtp(ID, "9999", null)));
    assertEquals(35, code(() -> client.generateOtp(ID, " ", null)));
    assertEquals(34, code(() -> client.generateOtp("bob::nowhere", "1234", null)));
  }

  @Test
  public void totpGivesTheOtpOfTheTimeAndTheSecondsLeft() throws Exception {
    client.provisionAccount(params("totp", "8", ""), KEY_URI, "ACT-1", "1234");
    Hashtable attributes = new Hashtable();
    // The expected one second left shows the time is taken in milliseconds: 59000 ms is 59 s,
    // which with a 30 s step is step 1 with 1 s to go. The eight digits end in 287082, the
    // six-digit code for counter 1 above.
    attributes.put("time", "59000");

    assertEquals("94287082", client.generateOtp(ID, "1234", attributes));
    assertEquals("1", attributes.get("TIMELEFT"));
  }

  @Test
  public void deleteAccount() throws Exception {
    client.provisionAccount(params(""), KEY_URI, "ACT-1", "1234");

    client.deleteAccount(ID);

    assertNull(new AccountStore(context).getAccount(ID, AccountType.OTP));
    // Deleting an account that is gone gives the same 34 as an unknown account does in generation.
    assertEquals(34, code(() -> client.deleteAccount(ID)));
  }

  @Test
  public void resetPin() throws Exception {
    client.provisionAccount(params(""), KEY_URI, "ACT-1", "1234");

    new Provisioner(context).resetPin(ID, "1234", "5678");

    // The code is still that of counter 0, so changing the PIN leaves the counter as it was; only
    // the PIN that opens the key changes.
    assertEquals("755224", client.generateOtp(ID, "5678", null));
    assertEquals(35, code(() -> client.generateOtp(ID, "1234", null)));
    // The old PIN no longer opens the record, so a second reset with it fails too.
    assertEquals(35, code(() -> new Provisioner(context).resetPin(ID, "1234", "0000")));
  }
}
