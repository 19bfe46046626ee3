/*
 * Splits the outcome of a Retrofit call with a raw ResponseBody across three callbacks. Transport
 * failures go to NetworkManager.handleFailureCall with onFailure. A 2xx reply goes to
 * handleSuccessfulCall with onSuccess. Any other status is logged, closes the call in the shared
 * state manager, and is offered to HttpStatusCode.isBasicError. If isBasicError declines it, the
 * body is parsed as a ServiceError for onHttpError.
 */
package it.evroza.wallet.networking.calls

import android.util.Log
import it.evroza.wallet.NexiWallet
import it.evroza.wallet.models.error.NexiError
import it.evroza.wallet.networking.NetworkManager
import it.evroza.wallet.networking.utils.AuthError
import it.evroza.wallet.networking.utils.HttpStatusCode
import it.evroza.wallet.networking.utils.ServiceError
import it.evroza.wallet.utils.TAG
import it.evroza.wallet.utils.log.NexiLogger
import kotlin.reflect.KClass
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * onSuccess receives the untyped body because this call declares no response model.
 */
internal class UpdateEnrollmentStatusCallback(
    private val onSuccess: (ResponseBody?) -> Unit,
    private val shouldBypassSessionExpiredCheck: Boolean,
    private val onHttpError: (HttpStatusCode, ServiceError) -> Unit,
    private val onFailure: (NexiError) -> Unit
) : Callback<ResponseBody> {

    /**
     * Reached only when no HTTP reply exists, for example on an I/O error, so handling is left to
     * NetworkManager.
     */
    override fun onFailure(call: Call<ResponseBody>, throwable: Throwable) {
        NetworkManager.handleFailureCall(call, throwable, onFailure)
    }

    override fun onResponse(
        call: Call<ResponseBody>, response: Response<ResponseBody>
    ) {
        if (response.isSuccessful) {
            NetworkManager.handleSuccessfulCall(call, response, onSuccess)
        } else {
            // The numeric status, for example 500, is turned into an HttpStatusCode entry used in
            // the log and in the callbacks.
            val code = HttpStatusCode.fromCode(response.code())
            NexiLogger.log(
                NetworkManager.TAG,
                "HTTP Request to ${call.request().url} failed with HTTP Status Code ${code.code} - $code",
                Log.WARN
            )
            // The call is closed in the state manager before either error callback, whatever they
            // then do.
            NexiWallet.stateManager.endCall()
            // isBasicError gets onFailure and the bypass flag. A true result means the code was
            // handled there, and nothing is parsed.
            if (!code.isBasicError(onFailure, shouldBypassSessionExpiredCheck)) {
                // The error body parser is chosen by the expected error type
                val errorClass: KClass<*> = ServiceError::class
                if (errorClass == ServiceError::class) {
                    // errorClass is fixed to ServiceError, so this branch runs, and
                    // ServiceError.fromResponse reads the error body.
                    onHttpError(code, ServiceError.fromResponse(response))
                } else if (errorClass == AuthError::class) {
                    onHttpError(code, AuthError.fromResponse(response) as ServiceError)
                }
            }
        }
    }
}
