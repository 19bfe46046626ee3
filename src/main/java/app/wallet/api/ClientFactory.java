/*
 * Static entry point that returns a WalletClientImpl for the context, typed as the WalletClient
 * interface.
 */
package app.wallet.api;

import client.WalletClientImpl;

import android.content.Context;

public final class ClientFactory {
    public static WalletClient create(Context context) { return new WalletClientImpl(context); }
}
