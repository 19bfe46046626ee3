/*
 * Converts accounts to and from a URL-style "key=value&key=value" string tagged with version 1.0.
 * serialize writes every non-null text field and always the four numeric fields, URL-encoding each
 * value. parse splits the string into a table, checks the version and hands the table to
 * fromTable, which decodes each value and sets the matching account property. The key-to-property
 * pairing in fromTable mirrors serialize, so a string written by serialize parses back into the
 * same fields. fromTable also marks the account as version "1.0", so format accepts it again.
 */
package app.auth;

import auth.account.Account;
import app.accounts.AccountsDatabaseHelper;
import java.net.URLDecoder;
import java.net.URLEncoder;
import logging.Logger;
import text.Tokenizer;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;

public class AccountFormatter {

    static final String VERSION = "version";
    static final String VERSION_STR = VERSION + "=";
    static final String VALUEDELIMITER = "&";
    static final String USERID = "userid";
    static final String DOMAIN = "domain";
    static final String ORGID = "org";
    static final String NAME = "name";
    static final String ALGO = "algo";
    static final String LOGOURL = "logoUrl";
    static final String PROVURL = "provUrl";
    static final String USES = "uses";
    static final String BEGIN = "begin";
    static final String END = "end";
    static final String LAST = "last";
    static final String AUTHURL = "authUrl";
    static final String DEVICETOKEN = "deviceToken";
    static final String DEVICEID = "deviceId";
    static final String DEVICETYPE = "deviceType";
    static final String DEVICENAME = "deviceName";
    static final String DEVICEOS = "deviceOS";
    static final String IS_ACCOUNT_DELETED = "isAccountDeleted";

    public static void log(String message) {
        Logger.write("Lib:AccountFormatOtp - " + message);
    }

    // Pass in an OTP account and return a URL to represent it with.
    public static String format(Account acc) {
        String result;

        // Only accounts with no name, or with the name "1.0" that fromTable sets, are written; any
        // other name yields null.
        if (acc.getName() == null || acc.getName().equals("1.0")) {
            result = serialize(acc);
        } else {
            result = null;
        }

        return result;
    }

    // Given a "key=value&key=value" string of version 1.0 (or without a version)
    // return an Account object with appropriate properties, or null on failure.
    public static Account parse(String url) {
        Account result = null;
        String version;

        Tokenizer tok = new Tokenizer(url, "&");

        Hashtable attrs = new Hashtable();

        while (true) {
            String token = tok.nextToken();

            if (token == null) {
                break;
            }

            int equals = token.indexOf("=");
            // A single token without "=" fails the whole parse; for example, "userid=a&junk"
            // returns null.
            if (equals < 0) {
                return null;
            }
            // Splits at the first "=", so "k=a=b" stores the value "a=b", and a repeated key keeps
            // its last value. Values stay encoded here and are decoded in fromTable.
            attrs.put(token.substring(0, equals), token.substring(equals + 1));
        }

        version = (String) attrs.get("version");

        // Exceptions from fromTable, such as a NumberFormatException for "uses=abc", are
        // swallowed, so the caller just gets null.
        try {
            // A missing version is read as 1.0; any other version leaves the result null.
            if (version == null || version.equals("1.0")) {
                result = fromTable(attrs);
            }
        } catch (Exception e) {
        }

        if (result == null) {
            log("ACC is null");
        }


        return result;
    }

    public static Account fromTable(Hashtable hl) {

        Account result = new Account(AccountsDatabaseHelper.AccountType.Authenticator);
        // Marks the result as version 1.0 so that format will accept it.
        result.setName("1.0");

        for (Enumeration e2 = hl.keys(); e2.hasMoreElements(); ) {
            String key = (String) e2.nextElement();
            String valueStr = (String) hl.get(key);
            // Every value is URL-decoded before use, which undoes encodeParam. Keys match
            // case-insensitively, and unknown keys, including "version", are ignored.
            String value = decodeValue(valueStr);

            if (key.equalsIgnoreCase(USERID)) {
                result.setUserId(value);
            }

            if (key.equalsIgnoreCase(DOMAIN)) {
                result.setAccountKey(value);
            }

            if (key.equalsIgnoreCase(ORGID)) {
                result.setOrgId(value);
            }

            if (key.equalsIgnoreCase(NAME)) {
                result.setAlternateName(value);
            }

            if (key.equalsIgnoreCase(ALGO)) {
                result.setKind(value);
            }

            if (key.equalsIgnoreCase(LOGOURL)) {
                result.setSerial(value);
            }

            if (key.equalsIgnoreCase(PROVURL)) {
                result.setSecretId(value);
            }

            if (key.equalsIgnoreCase(USES)) {
                // Numeric fields throw NumberFormatException on bad text; parse turns that into a
                // null result.
                int usesInt = Integer.parseInt(value);
                result.setUseCount(usesInt);
            }

            if (key.equalsIgnoreCase(BEGIN)) {
                long beginInt = Long.parseLong(value);
                result.setCreatedAt(beginInt);
            }

            if (key.equalsIgnoreCase(END)) {
                long endVal = Long.parseLong(value);
                result.setExpiresAt(endVal);
            }

            if (key.equalsIgnoreCase(LAST)) {
                long lastInt = Long.parseLong(value);
                result.setLastUsed(lastInt);
            }

            if (key.equalsIgnoreCase(AUTHURL)) {
                result.setDisplayName(value);
            }
            if (key.equalsIgnoreCase(DEVICETOKEN)) {
                try {
                    URLDecoder.decode(value, "UTF-8");
                } catch (UnsupportedEncodingException ignored) {
                    throw new RuntimeException("Error formatting account - " + ignored.getMessage());
                }
                result.setIssuer(value);
            }
            if (key.equalsIgnoreCase(DEVICEID)) {
                result.setServerUrl(value);
            }
            if (key.equalsIgnoreCase(DEVICETYPE)) {
                result.setLogoUrl(value);
            }
            if (key.equalsIgnoreCase(DEVICEOS)) {
                result.setProvUrl(value);
            }
            if (key.equalsIgnoreCase(DEVICENAME)) {
                result.setLastUse(value);
            }

            if (key.equalsIgnoreCase(IS_ACCOUNT_DELETED)) {
                // Boolean.parseBoolean gives true only for "true" in any letter case. This key is
                // read here, but serialize never writes it.
                result.setBlocked(Boolean.parseBoolean(value));
            }

            result.setRsup(false);
        }
        return result;
    }

    /**
     * Returns "" for null rather than null, so the setters in fromTable never receive null from
     * it. "+" becomes a space and %XX sequences become characters.
     */
    public static String decodeValue(String value) {

        String ret = "";
        if (value == null) {
            return ret;
        }
        try {
            ret = URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException ignored) {
            throw new RuntimeException("Error formatting account - " + ignored.getMessage());
        }

        return ret;
    }

    public static String serialize(Account acc) {
        StringBuffer sb = new StringBuffer();

        // The version pair always comes first, though parse finds it in the table wherever it
        // appears.
        sb.append(VERSION_STR);
        sb.append("1.0");
        sb.append(VALUEDELIMITER);

        sb.append(encodeParam(USERID, acc.userId));
        sb.append(encodeParam(DOMAIN, acc.accountKey));
        sb.append(encodeParam(ORGID, acc.orgId));
        sb.append(encodeParam(NAME, acc.alternateName));
        sb.append(encodeParam(ALGO, acc.kind));
        sb.append(encodeParam(LOGOURL, acc.serial));
        sb.append(encodeParam(PROVURL, acc.secretId));
        sb.append(encodeParam(AUTHURL, acc.displayName));
        sb.append(encodeParam(DEVICETOKEN, acc.issuer));
        sb.append(encodeParam(DEVICEID, acc.serverUrl));
        sb.append(encodeParam(DEVICETYPE, acc.logoUrl));
        sb.append(encodeParam(DEVICEOS, acc.provUrl));
        sb.append(encodeParam(DEVICENAME, acc.lastUse));
        // Concatenating with "" gives a non-null string, so these four pairs are always written,
        // and the last one guarantees a trailing "&" for the deletion below. For example, userId
        // "a b", no other text fields and all four numbers 0 give
        // "version=1.0&userid=a+b&uses=0&begin=0&end=0&last=0".
        sb.append(encodeParam(USES, "" + acc.useCount));
        sb.append(encodeParam(BEGIN, "" + acc.createdAt));
        sb.append(encodeParam(END, "" + acc.expiresAt));
        sb.append(encodeParam(LAST, "" + acc.lastUsed));

        // get rid of trailing &
        sb.deleteCharAt(sb.length() - 1);

        return sb.toString();
    }

    public static String encodeParam(String name, String val) {
        String encVal;
        String result = "";
        // A null value drops the pair entirely, name included, so parse later leaves that property
        // unset.
        if (val == null) {
            return result;
        }
        try {
            // URLEncoder percent-encodes "&" and "=" and turns a space into "+", so a value such
            // as "a&b" is written as "a%26b" and cannot split the string.
            encVal = URLEncoder.encode(val, "UTF-8");
            result = name + "=" + encVal + VALUEDELIMITER;
        } catch (UnsupportedEncodingException ignored) {
            throw new RuntimeException("Error formatting account - " + ignored.getMessage());
        }
        return result;
    }
}
