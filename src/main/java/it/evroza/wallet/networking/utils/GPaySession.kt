package it.evroza.wallet.networking.utils

import com.google.gson.Gson

import android.app.Activity
import android.content.Intent

import com.google.android.gms.wallet.AutoResolveHelper
import com.google.android.gms.wallet.PaymentData

import com.google.android.gms.wallet.button.ButtonOptions
import com.google.android.gms.wallet.button.PayButton

import it.evroza.wallet.models.error.NexiError
import it.evroza.wallet.models.transactions.Currency
import it.evroza.wallet.models.transactions.GPayEnvironment
import it.evroza.wallet.models.transactions.request.GooglePayPaymentReq
import it.evroza.wallet.models.transactions.request.MerchantInfo
import it.evroza.wallet.models.transactions.request.TransactionInfo
import it.evroza.wallet.utils.getGooglePayAmount
import it.evroza.wallet.utils.TAG
import it.evroza.wallet.utils.log.ErrorLauncher
import it.evroza.wallet.utils.log.NexiLogger

/**
 * GPaySession handles Google Pay integration in the application.
 *
 * This class provides functionality to display the Google Pay button, initiate the payment process,
 * and handle the resulting payment token. It interfaces with the Google Pay API to perform these actions.
 *
 * @param activity The current [Activity] hosting the payment flow.
 * @param gatewayMerchantId The gateway merchant ID for Google Pay.
 * @param gPayEnvironment The environment for Google Pay.
 * @param gPayButton The PayButton instance for user interaction.
 * @param gPayButtonTheme The theme for the Google Pay button.
 * @param gPayButtonType The type of the Google Pay button.
 * @param gPayButtonCornerRadius The corner radius of the Google Pay button.
 * @param onReadyToPay Callback executed when Google Pay readiness is determined.
 * @param onPayButtonTap Callback executed when the Google Pay button is clicked.
 * @param onError Callback executed when an error occurs during the Google Pay flow.
 *
 */
class GPaySession(
    activity: Activity,
    gatewayMerchantId: String,
    gPayEnvironment: GPayEnvironment,
    gPayButton: PayButton,
    gPayButtonTheme: Int,
    gPayButtonType: Int,
    gPayButtonCornerRadius: Int,
    onReadyToPay: (Boolean) -> Unit,
    onPayButtonTap: () -> Unit,
    onError: (NexiError) -> Unit
) : GPaySessionUtils(
    activity,
    gatewayMerchantId,
    gPayEnvironment,
    {},
    onError
) {
    // The button is configured before readiness is checked, so a tap handler exists when the
    // caller reveals it.
    init {
        NexiLogger.log(TAG, "Starting GPaySession initialization.")
        initializeGPayButton(
            gPayButton,
            gPayButtonTheme,
            gPayButtonType,
            gPayButtonCornerRadius,
            onPayButtonTap
        )
        NexiLogger.log(TAG, "GPaySession initialized.")
        // The superclass was given an empty readiness callback, so only this second check reaches
        // the caller's onReadyToPay.
        isReadyToPay(onReadyToPay, onError)
    }

    companion object {
        /**
         * Request code for the payment sheet, used when starting it and when handling its
         * result.
         */
        const val GPAY_SESSION = 286

        /**
         * Static callbacks, because the result arrives through the host activity rather than this
         * instance; they default to no-ops until assigned.
         */
        internal var onGPaySuccess: (PaymentData) -> Unit = {}
        internal var onGPayError: (NexiError) -> Unit = {}

        /**
         * Receive the GPay payment authorization result and its tokenisation.
         * If resultCode is RESULT_OK, the result includes a GPay token.
         */
        fun handleGooglePayResult(
            requestCode: Int,
            resultCode: Int,
            data: Intent?
        ) {
            // Results for other request codes are ignored so the host can forward every activity
            // result here.
            when (requestCode) {
                GPAY_SESSION ->
                    // RESULT_OK = Activity.RESULT_OK = -1
                    when (resultCode) {
                        // A success with no intent, or data that yields no payment data, is
                        // reported as GPAY_ERROR.
                        Activity.RESULT_OK -> data?.let {
                            when (val paymentData = PaymentData.getFromIntent(data)) {
                                null -> handleError(NexiError.GPAY_ERROR)
                                else -> onGPaySuccess(paymentData)
                            }
                        } ?: handleError(NexiError.GPAY_ERROR)
                        // RESULT_CANCELED = Activity.RESULT_CANCELED = 0
                        Activity.RESULT_CANCELED -> handleError(NexiError.GPAY_CANCELED)
                        // LOAD_PAYMENT_DATA_ERROR = 1
                        1 -> {
                            // An error is reported only when a status can be read from the intent;
                            // otherwise nothing is signalled.
                            val status = AutoResolveHelper.getStatusFromIntent(data)
                            if (status != null)
                                handleError(NexiError.GPAY_ERROR)
                        }
                    }
                else -> Unit
            }
        }

        /**
         * Errors go through ErrorLauncher into whichever onGPayError is currently set.
         */
        private fun handleError(error: NexiError) {
            ErrorLauncher.runNexiError(error, onGPayError)
        }
    }


    private fun initializeGPayButton(
        gPayButton: PayButton,
        gPayButtonTheme: Int,
        gPayButtonType: Int,
        gPayButtonCornerRadius: Int,
        onPayButtonTap: () -> Unit
    ) {
        gPayButton.apply {
            // The button is given the same allowed payment methods, serialised to JSON, that are
            // sent in the readiness and payment requests.
            initialize(
                ButtonOptions.newBuilder().setButtonTheme(gPayButtonTheme).setButtonType(gPayButtonType)
                    .setCornerRadius(gPayButtonCornerRadius).setAllowedPaymentMethods(Gson().toJson(allowedPaymentMethods)).build()
            )
            setOnClickListener {
                NexiLogger.log(TAG, "User tapped GPay button.")
                onPayButtonTap()
            }
        }
    }

    /**
     * This method is invoked with the payment request object allowing you to initiate
     * the payment process with GooglePayApi
     */
    internal fun startPayment(activity: Activity, merchantName: String, paymentAmount: Long, currency: Currency) {
        NexiLogger.log(TAG, "Starting loadPaymentData request.")
        // Does nothing if no payments client exists.
        paymentsClient?.let { client ->
            AutoResolveHelper.resolveTask(
                client.loadPaymentData(
                    GooglePayPaymentReq(
                        merchantInfo = MerchantInfo(merchantName),
                        transactionInfo = TransactionInfo(
                            totalPrice = getGooglePayAmount(paymentAmount),
                            currencyCode = currency.code
                        ),
                        allowedPaymentMethods = allowedPaymentMethods
                    ).paymentDataRequest
                ),
                activity,
                GPAY_SESSION
            )
        }
    }

}
