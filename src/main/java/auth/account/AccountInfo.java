/*
 * Copies an Account's descriptive fields into a plain holder and attaches credential holders for
 * it. An OTP account gets an OtpCredential given the account's key store and PIN type, and an
 * Authenticator account gets a DefaultAuthenticator. The two-slot handlers array keeps at most one
 * holder per type, and getAuthenticator picks the authenticator back out. getLookupKey and getId
 * build the same lower-case key as Account, so an instance can address the stored account.
 */
package auth.account;

import app.accounts.AccountsDatabaseHelper;
import app.auth.DefaultAuthenticator;
import otp.OtpCredential;

public class AccountInfo {

  public String deviceLabel;
  public String accountKey;
  public String userId;
  public String displayName;
  public String issuer;
  public String serverUrl;
  public String lastUse;
  public String logoUrl;
  public String serial;
  public String alternateName;
  public String kind;
  public String orgId;
  public String secretId;
  public String pver;
  public boolean denyRooted = false;
  public boolean blocked;
  public boolean rsup;
  /**
   * Slot 0 takes the first holder, and slot 1 takes a holder of a different type; see addHandler.
   */
  public CredentialHolder handlers[] = new CredentialHolder[2];
  public String provUrl;

  public AccountInfo(Account a) {
    CredentialHolder ah = null;
    this.setAccountKey(a.getAccountKey());
    this.setKind(a.getKind());
    this.setUserId(a.getUserId());
    this.setOrgId(a.getOrgId());
    this.setAlternateName(a.getAlternateName());
    this.setSecretId(a.getSecretId());
    this.setPver(a.getPver());
    this.setSerial(a.getSerial());
    this.setDisplayName(a.getDisplayName());
    this.setIssuer(a.getIssuer());
    this.setServerUrl(a.getServerUrl());
    this.setLogoUrl(a.getLogoUrl());
    this.setProvUrl(a.getProvUrl());
    this.setLastUse(a.getLastUse());
    this.setRsup(a.rsup);
    this.setBlocked(a.isBlocked());
    this.setDeviceLabel(a.getDeviceLabel());
    this.setDenyRooted(a.isDenyRooted());

    // Account types other than Authenticator and OTP get no handler at all.
    if (AccountsDatabaseHelper.AccountType.Authenticator == a.getAccountType()) {
      ah = new DefaultAuthenticator();
    } else if (AccountsDatabaseHelper.AccountType.OTP == a.getAccountType()) {
      OtpCredential oah = new OtpCredential();
      oah.setKeyStore(a.keyStore);
      oah.setPinType(a.pinType);
      ah = oah;
    }

    if (ah != null) {
      // setAttributes keeps the reference it is given, so the holder and the Account share one
      // attribute table.
      ah.setAttributes(a.getAttributes());
      ah.setCreatedAt(a.getCreatedAt());
      ah.setExpiresAt(a.getExpiresAt());
      ah.setLastUsed(a.getLastUsed());
      ah.setUseCount(a.getUseCount());
      this.addHandler(ah);
    }
  }

  public AccountInfo addHandler(CredentialHolder h) {
    // An empty slot 0 takes h; a slot 0 of another type sends h to slot 1; a slot 0 of the same
    // type is replaced. h must be non-null once slot 0 is filled, because h.getType() is called.
    // Returns this so calls can chain, as AuthClient.provisionAccount does.
    if (this.handlers[0] != null &&
        (this.handlers[0] == null || this.handlers[0].getType() != h.getType())) {
      this.handlers[1] = h;
    } else {
      this.handlers[0] = h;
    }

    return this;
  }

  public String getLookupKey() {
    String u = this.userId == null ? "" : this.userId + "::";
    String o = this.orgId == null ? "" : this.orgId + "::";
    String s = this.accountKey != null ? this.accountKey : "";
    return (u + o + s).toLowerCase();
  }

  /**
   * The id that the account calls (generateOtp, deleteAccount, resetPin) take: the lookup key.
   */
  public String getId() {
    return getLookupKey();
  }

  public DefaultAuthenticator getAuthenticator() {
    // Checks slot 0, then slot 1, by type and returns null when neither holds an Authenticator;
    // the type test is what makes the cast valid.
    if (this.handlers[0] != null &&
        this.handlers[0].type == AccountsDatabaseHelper.AccountType.Authenticator) {
      return (DefaultAuthenticator) this.handlers[0];
    } else {
      return this.handlers[1] != null &&
          this.handlers[1].type == AccountsDatabaseHelper.AccountType.Authenticator ? (DefaultAuthenticator) this.handlers[1]
          : null;
    }
  }

  public void setBlocked(boolean blocked) {
    this.blocked = blocked;
  }

  public void setDenyRooted(boolean d) {
    this.denyRooted = d;
  }

  public void setServerUrl(String serverUrl) {
    this.serverUrl = serverUrl;
  }

  public void setLastUse(String lastUse) {
    this.lastUse = lastUse;
  }

  public void setProvUrl(String provUrl) {
    this.provUrl = provUrl;
  }

  public void setIssuer(String issuer) {
    this.issuer = issuer;
  }

  public void setLogoUrl(String logoUrl) {
    this.logoUrl = logoUrl;
  }

  public void setSerial(String serial) {
    this.serial = serial;
  }

  public void setAlternateName(String alternateName) {
    this.alternateName = alternateName;
  }

  public void setAccountKey(String accountKey) {
    this.accountKey = accountKey;
  }

  public void setOrgId(String orgId) {
    this.orgId = orgId;
  }

  public void setPver(String pver) {
    this.pver = pver;
  }

  public void setSecretId(String secretId) {
    this.secretId = secretId;
  }

  public void setRsup(boolean rsup) {
    this.rsup = rsup;
  }

  public void setDeviceLabel(String deviceLabel) {
    this.deviceLabel = deviceLabel;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  public void setKind(String kind) {
    this.kind = kind;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }
}
