package otp;

import app.accounts.AccountsDatabaseHelper;
import auth.account.CredentialHolder;
import keystore.SecureStore;

/**
 * The OTP credential of an account: its key store and pin type.
 */
public class OtpCredential extends CredentialHolder {

  public SecureStore keyStore;
  public int pinType;

  public OtpCredential() {
    // Set here, so every OtpCredential reports the OTP type.
    type = AccountsDatabaseHelper.AccountType.OTP;
  }

  public void setKeyStore(SecureStore keyStore) {
    this.keyStore = keyStore;
  }

  public void setPinType(int pinType) {
    this.pinType = pinType;
  }
}
