/*
 * Turns the Retrofit result of a FinalizeEnroll TokenResp request into calls on the injected
 * handlers. Transport errors and 2xx responses go to the NetworkManager helpers. Any other status
 * is logged with the request URL, ends the tracked call, and reaches onHttpError only if
 * isBasicError returns false.
 */
package it.evroza.wallet.networking.calls

import android.util.Log
import it.evroza.wallet.NexiWallet
import it.evroza.wallet.models.auth.response.TokenResp
import it.evroza.wallet.models.error.NexiError
import it.evroza.wallet.networking.NetworkManager
import it.evroza.wallet.networking.utils.AuthError
import it.evroza.wallet.networking.utils.HttpStatusCode
import it.evroza.wallet.utils.TAG
import it.evroza.wallet.utils.log.NexiLogger
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FinalizeEnrollCallback(
    private val onSuccess: (TokenResp?) -> Unit,
    private val shouldBypassSessionExpiredCheck: Boolean,
    private val onHttpError: (HttpStatusCode, AuthError) -> Unit,
    private val onFailure: (NexiError) -> Unit,
): Callback<TokenResp> {
    override fun onFailure(call: Call<TokenResp>, t: Throwable) {
        NetworkManager.handleFailureCall(call, t, onFailure)
    }

    override fun onResponse(
        call: Call<TokenResp>,
        response: Response<TokenResp>
    ) {
        if (response.isSuccessful) {
            NetworkManager.handleSuccessfulCall(
                call,
                response,
                onSuccess
            )
        } else {
            // fromCode maps the raw integer to an HttpStatusCode. Both its code value and its
            // string form appear in the warning below.
            val code = HttpStatusCode.fromCode(response.code())
            NexiLogger.log(
                NetworkManager.TAG,
                "HTTP Request to ${call.request().url} failed with HTTP Status Code ${code.code} - $code",
                Log.WARN
            )
            NexiWallet.stateManager.endCall()
            // A true result from isBasicError, given onFailure and the bypass flag, means
            // onHttpError is not called.
            if (!code.isBasicError(onFailure, shouldBypassSessionExpiredCheck)) {
                onHttpError(code, AuthError.fromResponse(response))
            }
        }
    }

}
