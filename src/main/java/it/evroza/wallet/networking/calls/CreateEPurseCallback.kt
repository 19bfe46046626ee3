package it.evroza.wallet.networking.calls

import android.util.Log
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import it.evroza.wallet.NexiWallet
import it.evroza.wallet.models.cards.response.CreateEPurseResp
import it.evroza.wallet.networking.NetworkManager
import it.evroza.wallet.networking.utils.AuthError
import it.evroza.wallet.networking.utils.HttpStatusCode
import it.evroza.wallet.networking.utils.ServiceError
import it.evroza.wallet.utils.TAG
import it.evroza.wallet.utils.log.NexiLogger
import it.evroza.wallet.models.error.NexiError
import kotlin.reflect.KClass

/**
 * [Retrofit2 Callback][Callback] to be invoked on a [CreateEPurse] API call.
 *
 * @property onSuccess Callback to be triggered on API success.
 * @property shouldBypassSessionExpiredCheck When true, the check on the expiration of the session will be skipped.
 * @property onHttpError Callback to be triggered on an HTTP error response.
 * @property onFailure Callback to be triggered on API failance.
 */
internal class CreateEPurseCallback(

    private val onSuccess: (response: CreateEPurseResp?) -> Unit,

    private val shouldBypassSessionExpiredCheck: Boolean,

    private val onHttpError: (httpStatusCode: HttpStatusCode, apiError: ServiceError) -> Unit,

    private val onFailure: (nexiError: NexiError) -> Unit,

    ) : Callback<CreateEPurseResp> {

    /**
     * Transport-level failures (no HTTP response at all) are delegated wholesale to the shared
     * network handler.
     */
    override fun onFailure(
        call: Call<CreateEPurseResp>,
        throwable: Throwable
    ) {
        NetworkManager.handleFailureCall(
            call = call,
            e = throwable,
            onFailure = onFailure
        )
    }

    override fun onResponse(
        call: Call<CreateEPurseResp>,
        response: Response<CreateEPurseResp>
    ) {
        // isSuccessful covers any 2xx code; only those reach onSuccess, whose response body may
        // still be null.
        if (response.isSuccessful) {
            NetworkManager.handleSuccessfulCall(
                call = call,
                response = response,
                onSuccess = onSuccess
            )
        } else {
            // The raw status code is mapped to HttpStatusCode first so both the log line and the
            // error handling use the same value.
            val httpStatusCode = HttpStatusCode.fromCode(response.code())
            NexiLogger.log(
                NetworkManager.TAG,
                "HTTP Request to ${call.request().url} failed with HTTP Status Code ${httpStatusCode.code} - $httpStatusCode",
                Log.WARN
            )
            // The call is ended before any callback runs, so every error path below leaves the
            // state manager closed.
            NexiWallet.stateManager.endCall()
            // Only errors not already handled as basic errors reach onHttpError; the bypass flag
            // is passed through to that check.
            if (!httpStatusCode.isBasicError(onFailure, shouldBypassSessionExpiredCheck)) {
                // The error body of this call is always parsed as a ServiceError.
                val errorClass: KClass<*> = ServiceError::class
                // With errorClass fixed to ServiceError, this branch is always the one taken.
                if (errorClass == ServiceError::class) {
                    onHttpError(httpStatusCode, ServiceError.fromResponse(response))
                } else if (errorClass == AuthError::class) {
                    onHttpError(httpStatusCode, AuthError.fromResponse(response) as ServiceError)
                }
            }
        }
    }
}
