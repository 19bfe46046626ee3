package client;

import android.content.Context;

import app.wallet.api.FlagCountParcelable;
import app.wallet.api.LevelParcelable;
import app.wallet.api.ServiceRequest;
import app.wallet.api.WalletClient;

import com.google.android.gms.common.api.OptionalModuleApi;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Play services' client behind WalletClient (Play services is a host, not rebuilt):
 * nothing is available, and a request is cancelled.
 */
public final class WalletClientImpl implements WalletClient {

    public final Context context;

    public WalletClientImpl(Context context) {
        this.context = context;
    }

    @Override
    public Task<LevelParcelable> loadPaymentData(ServiceRequest request) {
        return Tasks.forCanceled();
    }

    @Override
    public Task<FlagCountParcelable> isReadyToPay(OptionalModuleApi... apis) {
        return Tasks.forResult(new FlagCountParcelable(false, 0));
    }
}
