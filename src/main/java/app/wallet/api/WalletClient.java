/*
 * Asynchronous wallet client contract: both calls return Tasks, one taking a ServiceRequest and
 * one a varargs list of APIs.
 */
package app.wallet.api;

import com.google.android.gms.common.api.OptionalModuleApi;
import com.google.android.gms.tasks.Task;

public interface WalletClient {
    Task<LevelParcelable> loadPaymentData (ServiceRequest request);
    Task<FlagCountParcelable> isReadyToPay(OptionalModuleApi... apis);
}
