/*
 * Retrofit callback for the payment-card request that sends each outcome to one of three handlers.
 * Transport failures go to onFailure, and 2xx responses go to onSuccess, both through
 * NetworkManager. Other responses are logged at WARN and the call is ended on
 * NexiWallet.stateManager. The parsed ServiceError body then reaches onHttpError unless
 * HttpStatusCode.isBasicError claims the status.
 */
package it.evroza.wallet.networking.calls

import android.util.Log
import it.evroza.wallet.NexiWallet
import it.evroza.wallet.models.cards.response.GetPaymentCardsResp
import it.evroza.wallet.models.error.NexiError
import it.evroza.wallet.networking.NetworkManager
import it.evroza.wallet.networking.utils.AuthError
import it.evroza.wallet.networking.utils.HttpStatusCode
import it.evroza.wallet.networking.utils.ServiceError
import it.evroza.wallet.utils.TAG
import it.evroza.wallet.utils.log.NexiLogger
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import kotlin.reflect.KClass

internal class GetPaymentCardsCallback(
    private val onSuccess: (GetPaymentCardsResp?) -> Unit,
    private val shouldBypassSessionExpiredCheck: Boolean,
    private val onHttpError: (HttpStatusCode, ServiceError) -> Unit,
    private val onFailure: (NexiError) -> Unit,
) : Callback<GetPaymentCardsResp> {

    override fun onFailure(call: Call<GetPaymentCardsResp>, throwable: Throwable) {
        NetworkManager.handleFailureCall(call, throwable, onFailure)
    }

    override fun onResponse(call: Call<GetPaymentCardsResp>, response: Response<GetPaymentCardsResp>) {
        if (response.isSuccessful) {
            NetworkManager.handleSuccessfulCall(call, response, onSuccess)
        } else {
            // fromCode maps the raw integer status to an HttpStatusCode, whose numeric code and
            // string form both go into the warning.
            val code = HttpStatusCode.fromCode(response.code())
            NexiLogger.log(
                NetworkManager.TAG,
                "HTTP Request to " + call.request().url + " failed with HTTP Status Code " + code.code + " - " + code,
                Log.WARN
            )
            // This runs before isBasicError and onHttpError, so every error handler runs after the
            // call has been ended.
            NexiWallet.stateManager.endCall()
            // isBasicError gets onFailure and the bypass flag. When it returns true the status
            // counts as handled and onHttpError is skipped.
            if (!code.isBasicError(onFailure, shouldBypassSessionExpiredCheck)) {
                // Error body type expected by this call
                val errorClass: KClass<*> = ServiceError::class
                if (errorClass == ServiceError::class) {
                    onHttpError(code, ServiceError.fromResponse(response))
                } else if (errorClass == AuthError::class) {
                    onHttpError(code, AuthError.fromResponse(response) as ServiceError)
                }
            }
        }
    }
}
