/*
 * Turns the Retrofit result of a request returning a raw ResponseBody into calls on the injected
 * handlers. Transport errors and 2xx responses go to the NetworkManager helpers. Any other status
 * is logged, ends the tracked call, and reaches onHttpError only if isBasicError returns false.
 */
package it.evroza.wallet.networking.calls

import android.util.Log
import it.evroza.wallet.NexiWallet
import it.evroza.wallet.models.error.NexiError
import it.evroza.wallet.networking.NetworkManager
import it.evroza.wallet.networking.utils.HttpStatusCode
import it.evroza.wallet.networking.utils.ServiceError
import it.evroza.wallet.utils.TAG
import it.evroza.wallet.utils.log.NexiLogger
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DeleteUserCallback(
    private val onSuccess: (ResponseBody?) -> Unit,
    private val shouldBypassSessionExpiredCheck: Boolean,
    private val onHttpError: (HttpStatusCode, ServiceError) -> Unit,
    private val onFailure: (NexiError) -> Unit,
): Callback<ResponseBody> {
    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        NetworkManager.handleFailureCall(call, t, onFailure)
    }

    override fun onResponse(
        call: Call<ResponseBody>,
        response: Response<ResponseBody>
    ) {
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
            // endCall runs for every unsuccessful status before the code is classified, including
            // codes that isBasicError then handles itself.
            NexiWallet.stateManager.endCall()
            if (!code.isBasicError(onFailure, shouldBypassSessionExpiredCheck)) {
                // The error body is parsed into a ServiceError only on this path, after
                // isBasicError has returned false for the code.
                onHttpError(code, ServiceError.fromResponse(response))
            }
        }
    }

}
