/*
 * Sets up a Google Pay payments client for a gateway merchant and checks whether the device can
 * pay with it. The constructor builds the single allowed payment method, stores the environment,
 * creates the client from it and then runs isReadyToPay. That call reports its result or failure
 * through the given callbacks. Subclasses reuse allowedPaymentMethods and paymentsClient to build
 * buttons and payment requests.
 */
package it.evroza.wallet.networking.utils

import com.google.gson.Gson

import android.app.Activity

import com.google.android.gms.wallet.IsReadyToPayRequest
import com.google.android.gms.wallet.PaymentsClient
import com.google.android.gms.wallet.Wallet

import com.google.android.gms.common.api.ApiException

import it.evroza.wallet.models.error.NexiError
import it.evroza.wallet.models.transactions.GPayEnvironment
import it.evroza.wallet.models.transactions.request.AllowedPaymentMethod
import it.evroza.wallet.models.transactions.request.GatewayParameters
import it.evroza.wallet.models.transactions.request.GooglePayIsReadyToPayReq
import it.evroza.wallet.models.transactions.request.TokenizationSpecification
import it.evroza.wallet.utils.TAG
import it.evroza.wallet.utils.log.ErrorLauncher
import it.evroza.wallet.utils.log.NexiLogger

open class GPaySessionUtils(
    activity: Activity,
    gatewayMerchantId: String,
    gPayEnvironment: GPayEnvironment,
    onReadyToPay: (Boolean) -> Unit,
    onError: (NexiError) -> Unit
) {

    internal val allowedPaymentMethods: List<AllowedPaymentMethod>
    var paymentsClient: PaymentsClient? = null
    internal var gPayEnvironment: GPayEnvironment

    init {
        // The gateway name depends only on whether the environment is PROD; every other
        // environment uses the test gateway name. The merchant id is passed through unchanged.
        allowedPaymentMethods = listOf(
            AllowedPaymentMethod(
                tokenizationSpecification = TokenizationSpecification(
                    parameters = GatewayParameters(
                        gateway = if (gPayEnvironment == GPayEnvironment.PROD) WalletConstants.GATEWAY_NAME else WalletConstants.GATEWAY_NAME_TEST,
                        gatewayMerchantId = gatewayMerchantId
                    )
                )
            )
        )
        NexiLogger.log(TAG, "Starting GPaySessionUtils initialization.")
        // Must be assigned before newPaymentClient runs, because that method reads this property
        // to pick the Wallet environment.
        this.gPayEnvironment = gPayEnvironment

        /**
         * Per creare un PaymentsClient è necessario fornire un [Wallet.WalletOptions] specificando
         * l' ambiente
         */

        paymentsClient = newPaymentClient(activity)
        // Runs during construction, so a subclass's init blocks execute only after this readiness
        // request has been sent.
        isReadyToPay(onReadyToPay, onError)
    }

    private fun newPaymentClient(activity: Activity): PaymentsClient {
        val walletOptions = Wallet.WalletOptions.Builder()
            .setEnvironment(gPayEnvironment.environment())
            .build()
        return Wallet.getPaymentsClient(activity, walletOptions)
    }

    /**
     * Determine the user's ability to pay with a payment method supported by your app and display
     * a Google Pay payment button.
     */
    fun isReadyToPay(
        onSuccess: (Boolean) -> Unit,
        onError: (NexiError) -> Unit
    ) {
        NexiLogger.log(TAG, "Starting isReadyToPay request.")
        // When there is no client, this step is skipped and neither callback is invoked.
        paymentsClient?.let { client ->
            client.isReadyToPay(
                IsReadyToPayRequest.fromJson(
                    Gson().toJson(
                        GooglePayIsReadyToPayReq(
                            allowedPaymentMethods = allowedPaymentMethods
                        )
                    )
                )
            )?.addOnCompleteListener { task ->
                try {
                    // Throws if the task failed, including an ApiException from Google Play
                    // services; the catch below turns any such exception into GPAY_ERROR.
                    val result = task.getResult(ApiException::class.java)
                    NexiLogger.log(
                        TAG,
                        "GPay Button ${if (result) "should" else "should not"} be shown."
                    )
                    onSuccess(result)
                } catch (e: Exception) {
                    ErrorLauncher.runNexiError(NexiError.GPAY_ERROR, onError)
                }
            }
        }
    }

}
