/*
 * Retrofit callback for the e-purse modify request. A thrown failure goes to
 * NetworkManager.handleFailureCall with onFailure, and a 2xx response goes to
 * NetworkManager.handleSuccessfulCall with onSuccess. A non-2xx response is logged, the call is
 * ended on stateManager, and then onHttpError receives the status and parsed ServiceError unless
 * isBasicError reports it as basic.
 */
package it.evroza.wallet.networking.calls

import android.util.Log
import it.evroza.wallet.NexiWallet
import it.evroza.wallet.models.cards.response.ModifyEPurseResp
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

internal class ModifyEPurseCallback(
    private val onSuccess: (ModifyEPurseResp?) -> Unit,
    private val shouldBypassSessionExpiredCheck: Boolean,
    private val onHttpError: (HttpStatusCode, ServiceError) -> Unit,
    private val onFailure: (NexiError) -> Unit,
) : Callback<ModifyEPurseResp> {

    override fun onFailure(call: Call<ModifyEPurseResp>, throwable: Throwable) {
        NetworkManager.handleFailureCall(call, throwable, onFailure)
    }

    override fun onResponse(call: Call<ModifyEPurseResp>, response: Response<ModifyEPurseResp>) {
        if (response.isSuccessful) {
            NetworkManager.handleSuccessfulCall(call, response, onSuccess)
        } else {
            // The integer from response.code() is mapped to HttpStatusCode before logging, so the
            // warning shows both the number and its HttpStatusCode form.
            val code = HttpStatusCode.fromCode(response.code())
            NexiLogger.log(
                NetworkManager.TAG,
                "HTTP Request to " + call.request().url + " failed with HTTP Status Code " + code.code + " - " + code,
                Log.WARN
            )
            // The call is ended before the error is classified. This holds whether onFailure
            // (inside isBasicError) or onHttpError handles the status.
            NexiWallet.stateManager.endCall()
            // The bypass flag is passed on to isBasicError. A true return means it handled the
            // status, so no error body is parsed.
            if (!code.isBasicError(onFailure, shouldBypassSessionExpiredCheck)) {
                // Error body type expected by this call
                val errorClass: KClass<*> = ServiceError::class
                if (errorClass == ServiceError::class) {
                    onHttpError(code, ServiceError.fromResponse(response))
                } else if (errorClass == AuthError::class) {
                    onHttpError(code, AuthError.fromResponse(response) as ServiceError)
                }
            }
        }
    }

}
