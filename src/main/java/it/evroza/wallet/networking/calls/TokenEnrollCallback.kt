/*
 * Routes the outcome of a Retrofit call that returns a TokenResp into three caller-supplied
 * callbacks. Transport failures go to NetworkManager with onFailure. A 2xx reply goes to
 * NetworkManager.handleSuccessfulCall with onSuccess. Any other status is logged and ends the
 * pending call in the shared state manager. HttpStatusCode.isBasicError then either settles it or
 * the body is parsed as an AuthError for onHttpError.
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
 * shouldBypassSessionExpiredCheck is read nowhere else in this class; it is passed unchanged to
 * isBasicError on every non-2xx reply.
 */
internal class TokenEnrollCallback(
    private val onSuccess: (TokenResp?) -> Unit,
    private val shouldBypassSessionExpiredCheck: Boolean,
    private val onHttpError: (HttpStatusCode, AuthError) -> Unit,
    private val onFailure: (NexiError) -> Unit
) : Callback<TokenResp> {

    /**
     * Retrofit calls this only when no HTTP reply arrived, so there is no status code to inspect
     * and the whole case is delegated.
     */
    override fun onFailure(call: Call<TokenResp>, throwable: Throwable) {
        NetworkManager.handleFailureCall(call, throwable, onFailure)
    }

    override fun onResponse(call: Call<TokenResp>, response: Response<TokenResp>) {
        if (response.isSuccessful) {
            NetworkManager.handleSuccessfulCall(call, response, onSuccess)
        } else {
            // The raw status, for example 401, becomes an HttpStatusCode entry whose number and
            // name both appear in the warning below.
            val code = HttpStatusCode.fromCode(response.code())
            NexiLogger.log(
                NetworkManager.TAG,
                "HTTP Request to ${call.request().url} failed with HTTP Status Code ${code.code} - $code",
                Log.WARN
            )
            // endCall runs before any error callback, so the state manager has already closed the
            // call even if a callback later throws.
            NexiWallet.stateManager.endCall()
            // A true result means isBasicError, which receives onFailure, has dealt with the code,
            // and nothing more happens here. Only a false result leads to parsing the error body
            // for onHttpError.
            if (!code.isBasicError(onFailure, shouldBypassSessionExpiredCheck)) {
                // The error body parser is chosen by the expected error type
                val errorClass: KClass<*> = AuthError::class
                if (errorClass == ServiceError::class) {
                    onHttpError(code, ServiceError.fromResponse(response) as AuthError)
                } else if (errorClass == AuthError::class) {
                    // With errorClass fixed to AuthError, this branch is the one taken. The status
                    // code is passed alongside the parsed error.
                    onHttpError(code, AuthError.fromResponse(response))
                }
            }
        }
    }
}
