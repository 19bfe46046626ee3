/*
 * Builds a small JSON object holding two device facts: how many accounts AccountManager lists, and
 * whether the keyguard is secure. The AccountFeature flags choose whether each key gets its real
 * value, the not-available marker, or the literal "__SDK_DISABLED__". The two steps run in
 * separate try blocks. A failure while reading accounts still lets the security-policy step run,
 * unless the fallback put itself fails.
 */
package com.ca.mobile.riskminder;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountDetails {
    public String ACCOUNT_KEY = "account";
    public String SECURITY_POLICY_KEY = "securityPolicy";

    /**
     * Both constants start enabled because the constructor sets isEnabled to true.
     */
    public enum AccountFeature {

        ACCOUNT, SECURITY_POLICY;

        boolean isEnabled;

        AccountFeature() {
            this.isEnabled = true;
        }
    }

    public JSONObject getAccountDetails(Context context) throws RMError {
        JSONObject details = new JSONObject();
        try {
            if (AccountFeature.ACCOUNT.isEnabled) {
                // AccountManager is queried only when GET_ACCOUNTS is granted; otherwise the key
                // gets the not-available marker.
                if (context.getPackageManager().checkPermission("android.permission.GET_ACCOUNTS", context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                    AccountManager am = AccountManager.get(context);
                    Account accounts[] = am.getAccounts();
                    // Stores the number of accounts, not their names or types.
                    details.put(ACCOUNT_KEY, accounts.length);
                } else {
                    details.put(ACCOUNT_KEY, Constants.NotAvailable.VALUE);
                }
            } else {
                details.put(ACCOUNT_KEY, "__SDK_DISABLED__");
            }
        } catch (Exception e) {
            // Any failure reading accounts falls back to the marker. If that put fails with a
            // JSONException, it becomes RMError 1007. Any other failure returns the object early,
            // without a securityPolicy entry.
            try {
                Logger.error("Exception while extracting Account Information", e);
                details.put(ACCOUNT_KEY, Constants.NotAvailable.VALUE);
            } catch (JSONException jsonException) {
                Logger.error("1007" + "Exception while preparing String Object which binds all the device DNA details.", jsonException);
                throw new RMError(jsonException, 1007, "Exception while preparing String Object which binds all the device DNA details.");
            } catch (Exception exception) {
                Logger.error("1012" + "Exception while extracting Account Information", exception);
                return details;
            }
        }
        try {
            if (AccountFeature.SECURITY_POLICY.isEnabled) {
                KeyguardManager mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                if (mKeyguardManager != null) {
                    // Stores a boolean that is true when the keyguard is secured, for example by a
                    // PIN, pattern or password.
                    details.put(SECURITY_POLICY_KEY, mKeyguardManager.isKeyguardSecure());
                } else {
                    details.put(SECURITY_POLICY_KEY, Constants.NotAvailable.VALUE);
                }
            } else {
                details.put(SECURITY_POLICY_KEY, "__SDK_DISABLED__");
            }
        } catch (JSONException e) {
            Logger.error("1007" + "Exception while preparing String Object which binds all the device DNA details.", e);
            throw new RMError(e, 1007, "Exception while preparing String Object which binds all the device DNA details.");
        } catch (Exception e) {
            Logger.error("1012" + "Exception while extracting Account Information", e);
        }
        return details;
    }
}
