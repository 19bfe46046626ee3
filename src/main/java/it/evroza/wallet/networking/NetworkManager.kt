/*
 * Runs Retrofit calls asynchronously and sends each outcome to one of three caller callbacks: a
 * success body, a typed HTTP error or a NexiError. callApi marks the call as started on the wallet
 * state manager. executeApiCall then enqueues the request, and the Retrofit callback hands the
 * result to one of the handle methods. Each handle method and the catch block call endCall before
 * notifying the caller, so a started call is ended on those paths.
 */
package it.evroza.wallet.networking

import android.util.Log
import it.evroza.wallet.NexiWallet
import it.evroza.wallet.models.error.NexiError
import it.evroza.wallet.networking.utils.AuthError
import it.evroza.wallet.networking.utils.BaseError
import it.evroza.wallet.networking.utils.HttpStatusCode
import it.evroza.wallet.networking.utils.ServiceError
import it.evroza.wallet.utils.TAG
import it.evroza.wallet.utils.log.NexiLogger
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object NetworkManager {

    /**
     * ERROR_BODY is reified so handleUnsuccessfulCall can pick the error parser from its class.
     * onHttpError is crossinline because it ends up inside the anonymous Callback object, where a
     * non-local return isn't allowed. The other lambdas are noinline since they're passed to
     * non-inline methods. shouldBypassSessionExpiredCheck is only forwarded to isBasicError.
     */
    internal inline fun <RESPONSE_BODY, reified ERROR_BODY: BaseError> callApi(
        call: Call<RESPONSE_BODY>,
        shouldBypassSessionExpiredCheck: Boolean = false,
        noinline onSuccess: (RESPONSE_BODY) -> Unit,
        crossinline onHttpError: (HttpStatusCode, ERROR_BODY) -> Unit,
        noinline onFailure: (NexiError) -> Unit
    ) {

        NexiWallet.stateManager.startCall()

        NexiLogger.log(TAG, "Executing HTTP Request to ${call.request().url}", Log.INFO)
        try {

            // enqueue returns at once, so this catch only sees exceptions thrown while setting up
            // the call; HTTP and network errors arrive later through the callback.
            executeApiCall<RESPONSE_BODY, ERROR_BODY>(
                call,
                shouldBypassSessionExpiredCheck,
                onSuccess,
                onHttpError,
                onFailure
            )

        } catch (e: Exception) {
            NexiLogger.log(TAG, "${e.message} - ${e.stackTraceToString()}")
            // startCall has already run, so this path ends the call too.
            NexiWallet.stateManager.endCall()
            // A synchronous setup exception is reported as DATA_FORMAT_ERROR, unlike transport
            // failures, which become NETWORK_ERROR.
            onFailure(NexiError.DATA_FORMAT_ERROR)
        }


    }

    private inline fun <RESPONSE_BODY, reified ERROR_BODY: BaseError> executeApiCall(
        call: Call<RESPONSE_BODY>,
        shouldBypassSessionExpiredCheck: Boolean,
        noinline onSuccess: (RESPONSE_BODY) -> Unit,
        crossinline onHttpError: (HttpStatusCode, ERROR_BODY) -> Unit,
        noinline onFailure: (NexiError) -> Unit
    ) {
        // Retrofit sends the request off the calling thread and later invokes either onFailure or
        // onResponse for it.
        call.enqueue(
            object : Callback<RESPONSE_BODY> {
            override fun onFailure(call: Call<RESPONSE_BODY>, throwable: Throwable) {
                handleFailureCall(call, throwable, onFailure)
            }

            override fun onResponse(call: Call<RESPONSE_BODY>, response: Response<RESPONSE_BODY>) {

                when {
                    // isSuccessful is true only for status codes from 200 to 299; any other code
                    // that came back with a response goes to handleUnsuccessfulCall.
                    response.isSuccessful -> {
                        handleSuccessfulCall(call, response, onSuccess)
                    }
                    else -> {
                        handleUnsuccessfulCall(call, response, shouldBypassSessionExpiredCheck, onHttpError, onFailure)
                    }
                }

            }

        })

    }

    internal inline fun <RESPONSE_BODY, reified ERROR_BODY: BaseError> handleUnsuccessfulCall(
        call: Call<RESPONSE_BODY>,
        response: Response<RESPONSE_BODY>,
        shouldBypassSessionExpiredCheck: Boolean,
        crossinline onHttpError: (HttpStatusCode, ERROR_BODY) -> Unit,
        noinline onFailure: (NexiError) -> Unit
    ) {
        // Example: a 500 response with ERROR_BODY set to ServiceError is logged, the call is
        // ended, and if isBasicError returns false, onHttpError gets the mapped code and
        // ServiceError.fromResponse(response).
        val statusCode = HttpStatusCode.fromCode(response.code())
        "HTTP Request to ${call.request().url} failed with HTTP Status Code ${statusCode.code} - $statusCode".apply {
            NexiLogger.log(NetworkManager.TAG, this, Log.WARN)
        }
        NexiWallet.stateManager.endCall()
        // isBasicError receives onFailure and the bypass flag; the body is parsed and onHttpError
        // called only when it returns false.
        if (!statusCode.isBasicError(onFailure, shouldBypassSessionExpiredCheck)) {
            // The error body is parsed according to the expected error type
            when (ERROR_BODY::class) {
                // Comparing KClass values works only because ERROR_BODY is reified; the cast back
                // to ERROR_BODY holds because the class has just matched.
                ServiceError::class -> {
                    val serviceError = ServiceError.fromResponse(response)
                    onHttpError(statusCode, serviceError as ERROR_BODY)
                }
                AuthError::class -> {
                    val authError = AuthError.fromResponse(response)
                    onHttpError(statusCode, authError as ERROR_BODY)
                }
                else -> {}
            }
        }
    }

    /**
     * Called when no HTTP response arrived at all; the call is ended and the caller gets
     * NETWORK_ERROR.
     */
    fun<RESPONSE_BODY> handleFailureCall(
        call: Call<RESPONSE_BODY>,
        e: Throwable,
        onFailure: (NexiError) -> Unit
    ) {
        NexiLogger.log(
            TAG,
            "HTTP Request to ${call.request().url} failed with error ${e.message} - ${e.stackTraceToString()}",
            Log.ERROR
        )
        NexiWallet.stateManager.endCall()
        onFailure(NexiError.NETWORK_ERROR)
    }

    /**
     * endCall runs before onSuccess, so anything the caller does in onSuccess happens after this
     * call has been marked ended.
     */
    fun <RESPONSE_BODY> handleSuccessfulCall(
        call: Call<RESPONSE_BODY>,
        response: Response<RESPONSE_BODY>,
        onSuccess: (RESPONSE_BODY) -> Unit
    ) {
        NexiLogger.log(TAG, "HTTP Request to ${call.request().url} was Successful!", Log.INFO)
        NexiWallet.stateManager.endCall()
        @Suppress("UNCHECKED_CAST")
        onSuccess(response.body() as RESPONSE_BODY)
    }

}
