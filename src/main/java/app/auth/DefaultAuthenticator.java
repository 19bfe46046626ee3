/*
 * Credential holder whose type is set to the Authenticator account type when it is constructed.
 */
package app.auth;

import auth.account.CredentialHolder;
import app.accounts.AccountsDatabaseHelper;

public class DefaultAuthenticator extends CredentialHolder {

    public DefaultAuthenticator() {
        super();

        type = AccountsDatabaseHelper.AccountType.Authenticator;
    }
}
