/*
 * Turns the Retrofit result of a DeviceEnrollResp request into calls on the injected handlers.
 * Transport errors and 2xx responses go to the NetworkManager helpers. Any other status is logged
 * as a warning and ends the tracked call. Unless isBasicError returns true, it then reaches
 * onHttpError with an AuthError.
 */
package it.evroza.wallet.networking.calls

import android.util.Log
import it.evroza.wallet.NexiWallet
import it.evroza.wallet.models.auth.response.DeviceEnrollResp
import it.evroza.wallet.models.error.NexiError
import it.evroza.wallet.networking.NetworkManager
import it.evroza.wallet.networking.utils.AuthError
import it.evroza.wallet.networking.utils.HttpStatusCode
import it.evroza.wallet.utils.TAG
import it.evroza.wallet.utils.log.NexiLogger
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DeviceEnrollCallback(
    private val onSuccess: (DeviceEnrollResp?) -> Unit,
    private val shouldBypassSessionExpiredCheck: Boolean,
    private val onHttpError: (HttpStatusCode, AuthError) -> Unit,
    private val onFailure: (NexiError) -> Unit,
): Callback<DeviceEnrollResp> {
    override fun onFailure(call: Call<DeviceEnrollResp>, t: Throwable) {
        NetworkManager.handleFailureCall(call, t, onFailure)
    }

    override fun onResponse(
        call: Call<DeviceEnrollResp>,
        response: Response<DeviceEnrollResp>
    ) {
        // Retrofit counts only codes 200 to 299 as successful. For example, a 403 skips
        // handleSuccessfulCall and goes to the else branch.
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
            // The tracked call is ended before the code is classified, so it is ended whether or
            // not isBasicError handles the status.
            NexiWallet.stateManager.endCall()
            if (!code.isBasicError(onFailure, shouldBypassSessionExpiredCheck)) {
                onHttpError(code, AuthError.fromResponse(response))
            }
        }
    }

}
