/*
 * Sets up the authentication SDK for an Android app. The constructor rejects a missing delegate,
 * installs logging and platform services, creates the SDK, opens the encrypted account store and
 * registers it with the SDK, then attaches a push callback and the context.
 */
package app.auth;

import auth.account.AccountStorage;
import account.AuthSdk;
import app.accounts.AccountStore;
import logging.Logger;
import logging.LogSink;
import platform.Platform;
import platformimpl.DefaultPlatform;
import push.PushCallback;

import android.content.Context;

import com.aa.foundation.lib.network.CACommException;

import net.sqlcipher.database.SQLiteDatabase;

public class AuthClient {

    @SuppressWarnings("unused")
    public AccountStore config = null;
    @SuppressWarnings("unused")
    public PushCallback pushCallback = null;
    @SuppressWarnings("unused")
    public Context appContext = null;
    @SuppressWarnings("unused")
    public AuthenticatorDelegate delegate = null;
    public String deviceName = "Android Phone";
    public AuthSdk authSdk;

    public AuthClient(Context ctx, AuthenticatorDelegate del)
            throws CACommException {
        // Fails with code 1 before any global setup runs.
        if (del == null) {
            log("AuthentcatorDelegate is null...");
            throw new CACommException(1,
                    "Error while register Device ", null

            );
        }

        delegate = del;

        Logger.setSink(new LogSink("PushByServer"));
        Platform.install(new DefaultPlatform());
        // Must run before register, which calls into authSdk.
        createSdk();

        // SQLCipher's native libraries have to be loaded before the account store's encrypted
        // database can be used.
        SQLiteDatabase.loadLibs(ctx);
        AccountStore store = new AccountStore(ctx);
        config = store;
        register(store);

        setPushCallback(new PushCallback(this));
        setAppContext(ctx);
    }

    public static void log(String message) {
        Logger.write("Lib - " + message);
    }

    public final void setPushCallback(PushCallback callBack) {
        pushCallback = callBack;
    }

    public final void setAppContext(Context ctx) {
        appContext = ctx;
    }

    public final void createSdk() {
        authSdk = new AuthSdk();
    }

    /**
     * Requires createSdk to have run first; otherwise authSdk is null.
     */
    public void register(AccountStorage config) {
        authSdk.register(config);
    }
}
