/*
 * Handles a Retrofit call that returns a TokenResp by splitting its outcome across onSuccess,
 * onHttpError and onFailure. A reply without HTTP status goes to NetworkManager.handleFailureCall.
 * A 2xx reply goes to handleSuccessfulCall. Any other status is logged as a warning and closes the
 * call in the shared state manager. HttpStatusCode.isBasicError then either consumes it or lets
 * the AuthError parsed from the body reach onHttpError.
 */
package it.evroza.wallet.networking.calls

import android.util.Log
import it.evroza.wallet.NexiWallet
import it.evroza.wallet.models.auth.response.TokenResp
import it.evroza.wallet.models.error.NexiError
import it.evroza.wallet.networking.NetworkManager
import it.evroza.wallet.networking.utils.AuthError
import it.evroza.wallet.networking.utils.HttpStatusCode
import it.evroza.wallet.networking.utils.ServiceError
import it.evroza.wallet.utils.TAG
import it.evroza.wallet.utils.log.NexiLogger
import kotlin.reflect.KClass
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The boolean flag is used only as the second argument to isBasicError.
 */
internal class TokenLoginCallback(
    private val onSuccess: (TokenResp?) -> Unit,
    private val shouldBypassSessionExpiredCheck: Boolean,
    private val onHttpError: (HttpStatusCode, AuthError) -> Unit,
    private val onFailure: (NexiError) -> Unit
) : Callback<TokenResp> {

    /**
     * Network or conversion exceptions arrive here without a response, so only the call, the
     * throwable and onFailure are handed on.
     */
    override fun onFailure(call: Call<TokenResp>, throwable: Throwable) {
        NetworkManager.handleFailureCall(call, throwable, onFailure)
    }

    override fun onResponse(call: Call<TokenResp>, response: Response<TokenResp>) {
        if (response.isSuccessful) {
            NetworkManager.handleSuccessfulCall(call, response, onSuccess)
        } else {
            // fromCode maps the numeric status, for example 403, to the HttpStatusCode entry
            // logged below and passed to the error callbacks.
            val code = HttpStatusCode.fromCode(response.code())
            NexiLogger.log(
                NetworkManager.TAG,
                "HTTP Request to ${call.request().url} failed with HTTP Status Code ${code.code} - $code",
                Log.WARN
            )
            // Ending the call before any callback runs leaves the state manager consistent
            // whichever error path follows.
            NexiWallet.stateManager.endCall()
            // When isBasicError returns true it has already handled the code with onFailure, and
            // onHttpError is skipped.
            if (!code.isBasicError(onFailure, shouldBypassSessionExpiredCheck)) {
                // The error body parser is chosen by the expected error type
                val errorClass: KClass<*> = AuthError::class
                if (errorClass == ServiceError::class) {
                    onHttpError(code, ServiceError.fromResponse(response) as AuthError)
                } else if (errorClass == AuthError::class) {
                    // errorClass is always AuthError here, so this is the path taken, and the
                    // parsed value is what TokenLoginErrorHandler-style handlers switch on.
                    onHttpError(code, AuthError.fromResponse(response))
                }
            }
        }
    }
}
