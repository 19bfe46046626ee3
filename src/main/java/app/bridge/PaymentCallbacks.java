package app.bridge;

import galtero.logging.ErrorResponse;

import c7.i_2;

import com.almevik.galtero_bridge.galtero_logger.GalteroLogger;

import it.evroza.wallet.models.error.NexiError;

import java.util.Arrays;

import nexi.bridge.ConfirmGooglePayEvent;
import nexi.bridge.EditPaymentCardAliasEvent;
import nexi.bridge.EventCallback;
import payment.WalletErrors;

/**
 * Reports the Google Pay result to the callback: b(null) on success, c(status, message, details)
 * on failure.
 */
class GooglePayCallback implements EventCallback {

    private final ConfirmGooglePayEvent request;
    private final i_2.d_2 callback;

    GooglePayCallback(ConfirmGooglePayEvent request, i_2.d_2 callback) {
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object result) {
        GalteroLogger.logDebug(request.getContext(), "Pay with Google Pay successfully.", null, Thread.currentThread().getStackTrace());
        callback.b(null);
    }

    @Override
    public void onError(NexiError error) {
        // The wallet error is mapped to a status, message and map so the caller gets the same
        // error shape as other wallet calls.
        ErrorResponse errorResponse = WalletErrors.errorResult(request.getContext(), error);
        GalteroLogger.logDebug(request.getContext(), "Error pay with Google Pay: {code} {error}", Arrays.asList(error.name(), error.getDescription()), Thread.currentThread().getStackTrace());
        callback.c(errorResponse.getStatus(), errorResponse.getMessage(), errorResponse.toMap());
    }
}

/**
 * Same reporting contract as GooglePayCallback, for payment with a card.
 */
class CardPaymentCallback implements EventCallback {

    private final EditPaymentCardAliasEvent request;
    private final i_2.d_2 callback;

    CardPaymentCallback(EditPaymentCardAliasEvent request, i_2.d_2 callback) {
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object result) {
        GalteroLogger.logDebug(request.getContext(), "Pay with card successfull.", null, Thread.currentThread().getStackTrace());
        callback.b(null);
    }

    @Override
    public void onError(NexiError error) {
        ErrorResponse errorResponse = WalletErrors.errorResult(request.getContext(), error);
        GalteroLogger.logDebug(request.getContext(), "Error pay with card: {code} {error}", Arrays.asList(error.name(), error.getDescription()), Thread.currentThread().getStackTrace());
        callback.c(errorResponse.getStatus(), errorResponse.getMessage(), errorResponse.toMap());
    }
}
