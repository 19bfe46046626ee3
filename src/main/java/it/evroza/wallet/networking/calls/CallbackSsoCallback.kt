/*
 * Turns the Retrofit result of a TokenResp request into calls on the injected handlers. Transport
 * errors and 2xx responses go to the NetworkManager helpers. Any other status is logged as a
 * warning, ends the tracked call, and reaches onHttpError only if isBasicError returns false.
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

class CallbackSsoCallback(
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
        // Retrofit counts only codes 200 to 299 as successful, so a 302 or a 401 takes the else
        // branch.
        if (response.isSuccessful) {
            NetworkManager.handleSuccessfulCall(
                call,
                response,
                onSuccess
            )
        } else {
            val code = HttpStatusCode.fromCode(response.code())
            NexiLogger.log(
                NetworkManager.TAG,
                "HTTP Request to ${call.request().url} failed with HTTP Status Code ${code.code} - $code",
                Log.WARN
            )
            NexiWallet.stateManager.endCall()
            // When isBasicError returns true for the given onFailure and bypass flag, onHttpError
            // is skipped and no AuthError is built.
            if (!code.isBasicError(onFailure, shouldBypassSessionExpiredCheck)) {
                onHttpError(code, AuthError.fromResponse(response))
            }
        }
    }

}
