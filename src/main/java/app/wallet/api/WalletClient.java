package app.wallet.api;

import apis.ServiceApi;

import async.AsyncResult;

/**
 * Wallet operations that return asynchronous results.
 */
public interface WalletClient {
    AsyncResult<LevelParcelable> loadPaymentData (ServiceRequest request);
    AsyncResult<FlagCountParcelable> isReadyToPay(ServiceApi... apis);
}
