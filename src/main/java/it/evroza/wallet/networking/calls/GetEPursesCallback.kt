package it.evroza.wallet.networking.calls

import android.util.Log
import it.evroza.wallet.NexiWallet
import it.evroza.wallet.models.cards.response.GetEPursesResp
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

/**
 * Retrofit callback for the e-purse list request. Success goes through the network manager; any
 * non-2xx status first ends the call in the state manager, then either handles the basic error or
 * passes a parsed error body to onHttpError.
 */
internal class GetEPursesCallback(
    private val onSuccess: (GetEPursesResp?) -> Unit,
    private val shouldBypassSessionExpiredCheck: Boolean,
    private val onHttpError: (HttpStatusCode, ServiceError) -> Unit,
    private val onFailure: (NexiError) -> Unit,
) : Callback<GetEPursesResp> {

    /**
     * Handles a failed API call by delegating to the [NetworkManager].
     *
     * @param call The [Call] instance representing the ongoing network request.
     * @param throwable The [Throwable] that caused the request to fail.
     */
    override fun onFailure(call: Call<GetEPursesResp>, throwable: Throwable) {
        NetworkManager.handleFailureCall(call, throwable, onFailure)
    }

    /**
     * Handles the response from the API call and determines whether it was successful or erroneous.
     *
     * If the response is successful (`HTTP 2xx`), it triggers the [NetworkManager] to handle
     * the successful response. Otherwise, it logs the HTTP status code, ends the call
     * and, unless the status is a basic error, forwards the parsed error body to [onHttpError].
     *
     * @param call The [Call] instance representing the API request.
     * @param response The [Response] object containing the server response data.
     */
    override fun onResponse(call: Call<GetEPursesResp>, response: Response<GetEPursesResp>) {
        if (response.isSuccessful) {
            NetworkManager.handleSuccessfulCall(call, response, onSuccess)
        } else {
            val code = HttpStatusCode.fromCode(response.code())
            NexiLogger.log(
                NetworkManager.TAG,
                "HTTP Request to " + call.request().url + " failed with HTTP Status Code " + code.code + " - " + code,
                Log.WARN
            )
            // The call is ended before any error callback runs, so the call state is closed
            // whichever branch follows below.
            NexiWallet.stateManager.endCall()
            // isBasicError receives onFailure and may report the error through it itself; only
            // statuses it leaves unhandled reach onHttpError, so one status never triggers both
            // callbacks.
            if (!code.isBasicError(onFailure, shouldBypassSessionExpiredCheck)) {
                // Error body type expected by this call
                val errorClass: KClass<*> = ServiceError::class
                // errorClass is fixed to ServiceError here, so this first branch is the one taken
                // and the AuthError branch below is not reached.
                if (errorClass == ServiceError::class) {
                    onHttpError(code, ServiceError.fromResponse(response))
                } else if (errorClass == AuthError::class) {
                    onHttpError(code, AuthError.fromResponse(response) as ServiceError)
                }
            }
        }
    }
}
