/*
 * Base for the per-type credential holders that AccountInfo attaches: the account type plus the
 * expiry, creation and last-use times, use count and attribute table copied from an Account.
 */
package auth.account;

import app.accounts.AccountsDatabaseHelper;

import java.util.Hashtable;

public abstract class CredentialHolder {

  public AccountsDatabaseHelper.AccountType type;

  public long expiresAt;
  public long createdAt;
  public long lastUsed;
  public int useCount;
  public Hashtable attributes;

  public AccountsDatabaseHelper.AccountType getType() {
    return this.type;
  }

  public void setAttributes(Hashtable ht) {
    this.attributes = ht;
  }

  public void setCreatedAt(long l) {
    this.createdAt = l;
  }

  public void setExpiresAt(long l) {
    this.expiresAt = l;
  }

  public void setLastUsed(long l) {
    this.lastUsed = l;
  }

  public void setUseCount(int c) {
    this.useCount = c;
  }
}
