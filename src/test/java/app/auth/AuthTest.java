/*
 * Exercises account records from three sides: AccountFormatter turning an Account into a string
 * and back, AuthClient construction against its delegate, and Account's guard on attribute names.
 * Each test builds its own objects, so no state is shared between them.
 */
package app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import app.accounts.AccountsDatabaseHelper.AccountType;
import auth.account.Account;

import com.aa.foundation.lib.AccountException;
import com.aa.foundation.lib.network.CACommException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AuthTest {

  @Test
  public void formatterRoundTrip() {
    Account account = new Account(AccountType.Authenticator);
    account.setUserId("dave");
    account.setAccountKey("pay.example.com");
    // The ampersand and equals sign are the separators of the "version=1.0&key=value" form parsed
    // below, so this name checks that format escapes them and parse restores them.
    account.setAlternateName("Dave & co=1");
    account.setUseCount(4);

    Account back = AccountFormatter.parse(AccountFormatter.format(account));

    assertEquals(AccountType.Authenticator, back.getAccountType());
    assertEquals("dave::pay.example.com", back.getLookupKey());
    assertEquals("Dave & co=1", back.getAlternateName());
    assertEquals(4, back.getUseCount());
    assertEquals(account.getExpiresAt(), back.getExpiresAt());
  }

  @Test
  public void formatterRejectsMalformedStrings() {
    // Each string fails a different way: a field with no "=", a use count that is not a number,
    // and a version other than 1.0; parse answers each with null.
    assertNull(AccountFormatter.parse("version=1.0&garbage"));
    assertNull(AccountFormatter.parse("version=1.0&uses=many"));
    assertNull(AccountFormatter.parse("version=2.0&userid=x"));
  }

  @Test
  public void clientWithoutDelegateThrows() throws Exception {
    assertThrows(CACommException.class, () -> new AuthClient(RuntimeEnvironment.getApplication(), null));
    AuthClient client = new AuthClient(RuntimeEnvironment.getApplication(), new AuthenticatorDelegate() { });
    // An anonymous delegate that overrides nothing is enough, and construction then leaves one
    // entry in authSdk.
    assertEquals(1, client.authSdk.entries.size());
  }

  @Test
  public void reservedNamesAreRefusedInAnyCase() throws Exception {
    Account account = new Account(AccountType.OTP);
    account.putAttribute("color", "blue");
    assertEquals("blue", account.getAttribute("color"));
    // Names are matched without regard to case, as "Expiry" and "ctr_" show, and each refusal
    // carries code 38.
    for (String name : new String[]{"name", "Expiry", "ctr_", "amount"}) {
      assertEquals(38, assertThrows(AccountException.class, () -> account.putAttribute(name, "x")).getCode());
    }
    Account authenticator = new Account(AccountType.Authenticator);
    // "logoUrl" is refused on an Authenticator account with the same code.
    assertEquals(38, assertThrows(AccountException.class, () -> authenticator.putAttribute("logoUrl", "x")).getCode());
  }
}
