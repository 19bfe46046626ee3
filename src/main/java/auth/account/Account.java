/*
 * Holds one stored credential account: identity fields, timestamps, usage counters and a table of
 * extra attributes. For OTP accounts these are backed by a SecureStore parsed from a serialized
 * record. The record constructor reads identity values out of that store, and buildRecord writes
 * only userId, orgId and kind back into it before serializing. Attribute reads try the local table
 * first and then the store. Writes go through putAttribute and checkReserved, which refuse names
 * owned by the store or by transaction data.
 */
package auth.account;

import com.aa.foundation.lib.AccountException;

import app.accounts.AccountsDatabaseHelper;
import keystore.SecureStore;
import keystore.TransactionStore;
import otp.KeyStoreFactory;
import text.Tokenizer;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public class Account {

  public AccountsDatabaseHelper.AccountType accountType;
  public String deviceLabel;
  public String kind;
  public String orgId;
  public String userId;

  /**
   * Extra name/value pairs. AccountInfo hands this same table to its credential holder, so a
   * change made through either shows in both. Hashtable rejects null keys and values.
   */
  public Hashtable attributes;
  public boolean denyRooted = false;
  public String pver;
  public int pinType;

  /**
   * Null for accounts built with the type-only constructor. buildRecord needs it non-null, while
   * getAttribute simply skips the store fallback when it is null.
   */
  public SecureStore keyStore;

  public String displayName;
  public String issuer;
  public String serverUrl;
  public String lastUse;
  public String logoUrl;
  /**
   * createdAt, lastUsed and expiresAt are milliseconds since the epoch.
   */
  public long createdAt;
  public long lastUsed;
  public long expiresAt;
  public int useCount;
  public boolean blocked;
  public boolean rsup;

  public String serial;
  public String alternateName;
  public String name;
  public String provUrl;
  public String alias;
  public String secretId;
  public String accountKey;

  public Account(String record) throws AccountException {
    // Runs the OTP type constructor first, so the timestamps, the one-year expiry and an empty
    // attribute table exist before the record is read.
    this(AccountsDatabaseHelper.AccountType.OTP);

    this.keyStore = KeyStoreFactory.fromString(record);
    this.userId = this.keyStore.getValue("USER");
    this.orgId = this.keyStore.getValue("ORG_");
    this.kind = this.keyStore.getValue("TYPE");
    // parseBoolean yields true only for "true" in any letter case, so a missing value gives false.
    this.denyRooted = Boolean
        .parseBoolean(this.keyStore.getValue("DENY_ROOTED_JAILBROKEN_DEV"));

    try {
      // A missing PTYP makes parseInt throw NumberFormatException, as does non-numeric text. Both
      // land in the catch and leave PIN type 0.
      this.pinType = Integer.parseInt(this.keyStore.getValue("PTYP"));
    } catch (Exception ex) {
      System.out.println("Warning: Can't retrieving PINTYPE for the account, reverting to default");
      this.pinType = 0;
    }
  }

  public Account(AccountsDatabaseHelper.AccountType at) {
    this.accountType = at;
    this.kind = null;
    this.orgId = null;
    this.userId = null;
    this.alias = null;
    this.secretId = null;
    this.serial = null;
    this.accountKey = null;
    this.alternateName = null;
    long today = (new Date()).getTime();
    this.lastUsed = today;
    this.createdAt = today;
    // 31,536,000,000 ms is 365 × 86,400,000, so a new account expires 365 days after it is built
    // unless a caller sets expiresAt.
    this.expiresAt = today + 31536000000L;
    this.useCount = 0;

    if (at == AccountsDatabaseHelper.AccountType.OTP) {
      this.pinType = 0;
    }
    this.attributes = new Hashtable();
  }

  public String getDeviceLabel() {
    return this.deviceLabel;
  }

  public String buildRecord() {
    // Only these three fields are copied into the store; changes to any other field are not
    // written here.
    this.keyStore.put("USER", this.userId);
    this.keyStore.put("ORG_", this.orgId);
    this.keyStore.put("TYPE", this.kind);
    return this.keyStore.serialize();
  }

  public int getUseCount() {
    return this.useCount;
  }

  public String getName() {
    return name;
  }

  public boolean isDenyRooted() {
    return this.denyRooted;
  }

  public boolean isRsup() {
    return this.rsup;
  }

  public void setUserId(String s) {
    this.userId = s;
  }

  public void setKind(String s) {
    this.kind = s;
  }

  public void putAttribute(String key, String value) throws AccountException {
    // These names are matched case-sensitively and refused with error 38. amount, currency and
    // challenge are read-only values that getAttribute serves from a TransactionStore.
    if (key.equals("amount") || key.equals("currency") || key.equals("challenge") || key
        .equals("TITR")) {
      throw ErrorFactory.create(38);
    } else {
      this.checkReserved(key);
      this.attributes.put(key, value);
    }
  }

  public void setDisplayName(String s) {
    this.displayName = s;
  }

  public void setCreatedAt(long l) {
    this.createdAt = l;
  }

  public void setServerUrl(String s) {
    this.serverUrl = s;
  }

  public void setLastUse(String s) {
    this.lastUse = s;
  }

  public void setProvUrl(String s) {
    this.provUrl = s;
  }

  public void setIssuer(String s) {
    this.issuer = s;
  }

  public void setLogoUrl(String s) {
    this.logoUrl = s;
  }

  public void setExpiresAt(long t) {
    this.expiresAt = t;
  }

  public void setBlocked(boolean blocked) {
    this.blocked = blocked;
  }

  public void setLastUsed(long lastUsed) {
    this.lastUsed = lastUsed;
  }

  public void setSerial(String serial) {
    this.serial = serial;
  }

  public void setAlternateName(String accountName) {
    this.alternateName = accountName;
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

  public void addCrossDomain(String issuer) {
    try {
      // Issuers are compared and stored in lower case, so "ABC" and "abc" count as one entry.
      issuer = issuer.toLowerCase();
      String crossDomain = "";

      // Only OTP accounts read the existing list. For any other type crossDomain stays empty
      // rather than null, so neither write below happens and the call changes nothing.
      if (AccountsDatabaseHelper.AccountType.OTP == this.accountType) {
        crossDomain = this.getAttribute("crossdomain");
      }

      if (crossDomain == null) {
        this.putAttribute("crossdomain", issuer);
        return;
      }
      Tokenizer token = new Tokenizer(crossDomain, ",");

      //retriving  all domain
      for (String domain = token.nextToken(); domain != null; domain = token.nextToken()) {
        // Exact match against each comma-separated token; a duplicate leaves the list unchanged.
        if (domain.equals(issuer)) {
          // ignore if domain already exist
          return;
        }
      }

      if (AccountsDatabaseHelper.AccountType.OTP == this.accountType) {
        // Appends with a comma: an existing value "abc" plus issuer "Def" becomes "abc,def".
        this.putAttribute("crossdomain", crossDomain + "," + issuer);
      }

    } catch (Exception ex) {
      // Any failure, including error 38 from putAttribute or a null issuer, is printed and
      // swallowed, so callers never see it.
      System.out.println("Error while adding domain" + ex);
    }
  }

  public void setUseCount(int count) {
    this.useCount = count;
  }

  public final void checkReserved(String paramName) throws AccountException {
    // Names are upper-cased first, so every check below is case-insensitive and "user" is refused
    // like "USER".
    String upp = paramName.toUpperCase();
    boolean is_invalid = false;

    // OTP accounts refuse the metadata names plus the four-letter tags used by the key store and
    // transaction data. Authenticator accounts refuse only the metadata names, and RSUP is not
    // among them. Any other type refuses nothing.
    if (AccountsDatabaseHelper.AccountType.OTP == this.accountType) {
      if (upp == null
          || upp.equals("USER")
          || upp.equals("ORG_")
          || upp.equals("TYPE")
          || upp.equals("NAME")
          || upp.equals("DOMAIN")
          || upp.equals("PROVURL")
          || upp.equals("LOGOURL")
          || upp.equals("CREATION")
          || upp.equals("EXPIRY")
          || upp.equals("LAST")
          || upp.equals("USES")
          || upp.equals("RSUP")
          || upp.equals("PVER")
          ) {
        is_invalid = true;
      }

      if (upp.equals("ORG_")
          || upp.equals("TYPE")
          || upp.equals("USER")
          || upp.equals("VER_")
          ) {
        is_invalid = true;
      }

      if (upp.equals("UDK_")
          || upp.equals("UID_")
          || upp.equals("UIDS")
          || upp.equals("CTR_")
          || upp.equals("DIGS")
          || upp.equals("PDK_")
          ) {
        is_invalid = true;
      }

      if (upp.equals("TVAR")
          || upp.equals("UCTR")
          || upp.equals("TSTP")
          ) {
        is_invalid = true;
      }

      if (upp.equals("TVAR") || upp.equals("UCTR") || upp.equals("TSTP")) {
        is_invalid = true;
      }

      if (upp.equals("AIP_")
          || upp.equals("ATC_")
          || upp.equals("CID_")
          || upp.equals("IAF_")
          || upp.equals("IPB_")
          || upp.equals("IAD_")
          || upp.equals("PAN_")
          || upp.equals("PANS")
          || upp.equals("PDKA")
          || upp.equals("PDKB")
          || upp.equals("UDKA")
          || upp.equals("UDKB")
          || upp.equals("AO__")
          || upp.equals("CVR_")
          || upp.equals("TD__")
          || upp.equals("TECC")
          || upp.equals("TT__")
          || upp.equals("TVR_")
          || upp.equals("AA__")
          || upp.equals("TRCC")
          || upp.equals("UN__")) {
        is_invalid = true;
      }

    } else if (AccountsDatabaseHelper.AccountType.Authenticator == this.accountType) {
      if (upp == null
          || upp.equals("USER")
          || upp.equals("ORG_")
          || upp.equals("TYPE")
          || upp.equals("NAME")
          || upp.equals("DOMAIN")
          || upp.equals("PROVURL")
          || upp.equals("LOGOURL")
          || upp.equals("CREATION")
          || upp.equals("EXPIRY")
          || upp.equals("LAST")
          || upp.equals("USES")
          || upp.equals("PVER")
          ) {
        is_invalid = true;
      }
    }

    if (is_invalid) {
      throw ErrorFactory.create(38);
    }
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getUserId() {

    return this.userId;
  }

  public String getKind() {
    return this.kind;
  }

  public Hashtable getAttributes() {
    return this.attributes;
  }

  public String getAttribute(String string) throws AccountException {
    // A null name gets error 38 instead of reaching Hashtable.get, which would throw
    // NullPointerException.
    if (string == null) {
      throw ErrorFactory.create(38);
    } else {

      // These three are never taken from the attribute table. They come only from a
      // TransactionStore, and any other store type gives null.
      if (string.equals("amount") || string.equals("currency") || string.equals("challenge")) {
        if (this.keyStore instanceof TransactionStore) {
          TransactionStore ts = (TransactionStore) this.keyStore;

          if (string.equals("amount")) {
            return "" + ts.getAmount();
          }

          if (string.equals("currency")) {
            return "" + ts.getCurrency();
          }

          if (string.equals("challenge")) {
            return "" + ts.getChallenge();
          }
        }

        return null;
      }

      // The local table wins; the key store is consulted only when the name is absent here.
      String str = (String) this.attributes.get(string);

      if (str == null) {
        if (this.keyStore != null) {
          str = this.keyStore.getValue(string);
        }
      }

      return str;
    }
  }

  public Enumeration getAttributeNames() {
    return this.attributes.keys();
  }

  public String getDisplayName() {
    return this.displayName;
  }

  public long getCreatedAt() {
    return this.createdAt;
  }

  public AccountsDatabaseHelper.AccountType getAccountType() {
    return this.accountType;
  }

  public String getServerUrl() {
    return this.serverUrl;
  }

  public String getLastUse() {
    return this.lastUse;
  }

  public String getProvUrl() {
    return this.provUrl;
  }

  public String getIssuer() {
    return this.issuer;
  }

  public String getLogoUrl() {
    return this.logoUrl;
  }

  public long getExpiresAt() {
    return this.expiresAt;
  }

  public String getLookupKey() {
    // Builds "user::org::key" in lower case and drops any null part together with its separator.
    // For example, userId "Bob", orgId null and accountKey "Mail" give "bob::mail". AccountInfo
    // builds the same string, and AuthClient uses it for repository lookups.
    String s = this.userId == null ? "" : this.userId + "::";
    String s2 = this.orgId == null ? "" : this.orgId + "::";
    String s3 = this.accountKey != null ? this.accountKey : "";
    return (s + s2 + s3).toLowerCase();
  }

  public boolean isBlocked() {
    return this.blocked;
  }

  public long getLastUsed() {
    return this.lastUsed;
  }

  public String getSerial() {
    return this.serial;
  }

  public int getMaxPinLength() {
    int maxPin = 1;

    try {
      String mplAttrib = this.getAttribute("MPL_");
      // A missing MPL_ makes parseInt throw; like non-numeric text, it falls through to the
      // default 1.
      maxPin = Integer.parseInt(mplAttrib);

      // Any value other than -1 is returned as is, including 0, which AccountManager.generateOtp
      // takes as the signal to use its fixed built-in PIN.
      if (maxPin != -1) {
        return maxPin;
      } else {
        //mpl set as -1, fall back to 1
        return 1;
      }

    } catch (Exception e) {
      System.out.println("No MPL attrib set! ");
    }

    return 1;
  }

  public String getAlternateName() {
    return this.alternateName;
  }

  public String getAccountKey() {
    return this.accountKey;
  }

  public String getOrgId() {
    return this.orgId;
  }

  public String getPver() {
    return this.pver;
  }

  public String getSecretId() {
    return this.secretId;
  }
}
