/*
 * Turns the result of two wallet payment flows, Google Pay confirmation and card payment, into a
 * Flutter MethodChannel reply. PaymentCallbacks builds a callback from the triggering event and
 * the pending Result, and the wallet then calls onSuccess or onError on it. Each path logs through
 * GalteroLogger with the event's context and then answers the Result: null on success, or the
 * status, message and detail map that nexiErrorResult builds on failure.
 */
package app.bridge;

import galtero.logging.ErrorResponse;

import com.almevik.galtero_bridge.galtero_logger.GalteroLogger;

import it.evroza.wallet.models.error.NexiError;

import java.util.Arrays;

import nexi.bridge.ConfirmGooglePayEvent;
import nexi.bridge.EditPaymentCardAliasEvent;
import nexi.bridge.EventCallback;
import io.flutter.plugin.common.MethodChannel;

import static nexi.bridge.NexiErrorsKt.nexiErrorResult;

/**
 * Reports the Google Pay result to the callback: success(null) on success, error(status, message,
 * details) on failure.
 */
class GooglePayCallback implements EventCallback {

    private final ConfirmGooglePayEvent request;
    /**
     * Pending Flutter reply that both the success and the error path answer. A Flutter Result
     * accepts only one answer, so only one of the two methods should run, and only once.
     */
    private final MethodChannel.Result callback;

    GooglePayCallback(ConfirmGooglePayEvent request, MethodChannel.Result callback) {
        this.request = request;
        this.callback = callback;
    }

    /**
     * The wallet's result object is dropped, and Flutter receives null as the success value.
     */
    @Override
    public void onSuccess(Object result) {
        GalteroLogger.logDebug(request.getContext(), "Pay with Google Pay successfully.", null, Thread.currentThread().getStackTrace());
        callback.success(null);
    }

    @Override
    public void onError(NexiError error) {
        // nexiErrorResult turns the wallet error into the status, message and detail map sent
        // back, while the raw error name and description go only to the debug log.
        ErrorResponse errorResponse = nexiErrorResult(request.getContext(), error);
        GalteroLogger.logDebug(request.getContext(), "Error pay with Google Pay: {code} {error}", Arrays.asList(error.name(), error.getDescription()), Thread.currentThread().getStackTrace());
        callback.error(errorResponse.getStatus(), errorResponse.getMessage(), errorResponse.toMap());
    }
}

/**
 * Follows the same reply rules as GooglePayCallback but is driven by a card payment.
 */
class CardPaymentCallback implements EventCallback {

    private final EditPaymentCardAliasEvent request;
    private final MethodChannel.Result callback;

    CardPaymentCallback(EditPaymentCardAliasEvent request, MethodChannel.Result callback) {
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object result) {
        GalteroLogger.logDebug(request.getContext(), "Pay with card successfull.", null, Thread.currentThread().getStackTrace());
        callback.success(null);
    }

    @Override
    public void onError(NexiError error) {
        // Uses the same error mapping as the Google Pay path, so Flutter gets one error shape for
        // both flows.
        ErrorResponse errorResponse = nexiErrorResult(request.getContext(), error);
        GalteroLogger.logDebug(request.getContext(), "Error pay with card: {code} {error}", Arrays.asList(error.name(), error.getDescription()), Thread.currentThread().getStackTrace());
        callback.error(errorResponse.getStatus(), errorResponse.getMessage(), errorResponse.toMap());
    }
}

/**
 * Hands the two package-private callbacks to the wallet channel.
 */
public final class PaymentCallbacks {
    /**
     * Each call builds a new callback bound to one request and one Result, and returns it only as
     * the EventCallback type.
     */
    public static EventCallback googlePay(ConfirmGooglePayEvent request, MethodChannel.Result callback) {
        return new GooglePayCallback(request, callback);
    }

    public static EventCallback cardPayment(EditPaymentCardAliasEvent request, MethodChannel.Result callback) {
        return new CardPaymentCallback(request, callback);
    }
}
