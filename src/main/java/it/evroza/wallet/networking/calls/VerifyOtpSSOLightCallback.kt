/*
 * Routes the Retrofit result of the OTP verification, which returns a TokenResp, to one of three
 * callbacks. Network failures reach onFailure through NetworkManager.handleFailureCall, and
 * successful responses reach onSuccess through handleSuccessfulCall. Other statuses are logged as
 * warnings and end the current call in the state manager. They then go through the status code's
 * basic-error check before the error body becomes an AuthError for onHttpError.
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

class VerifyOtpSSOLightCallback(
    private val onSuccess: (TokenResp?) -> Unit,
    private val shouldBypassSessionExpiredCheck: Boolean,
    private val onHttpError: (HttpStatusCode, AuthError) -> Unit,
    private val onFailure: (NexiError) -> Unit
) : Callback<TokenResp> {
    override fun onFailure(call: Call<TokenResp>, throwable: Throwable) {
        NetworkManager.handleFailureCall(call, throwable, onFailure)
    }

    override fun onResponse(call: Call<TokenResp>, response: Response<TokenResp>) {
        // Only codes 200 to 299 count as successful here. The onSuccess type allows a null
        // TokenResp.
        if (response.isSuccessful) {
            NetworkManager.handleSuccessfulCall(call, response, onSuccess)
        } else {
            val httpStatusCode = HttpStatusCode.fromCode(response.code())
            NexiLogger.log(
                NetworkManager.TAG,
                "HTTP Request to ${call.request().url} failed with HTTP Status Code ${httpStatusCode.code} - $httpStatusCode",
                Log.WARN
            )

            // This is called before the possible early return below, so a status handled by
            // isBasicError still ends the call.
            NexiWallet.stateManager.endCall()

            // A true result means the status was dealt with by the check, which receives onFailure
            // and the bypass flag. The body is then not parsed.
            if (httpStatusCode.isBasicError(onFailure, shouldBypassSessionExpiredCheck)) return

            // The error body is parsed according to the expected error type
            val errorType: KClass<*> = AuthError::class
            // errorType is set to AuthError::class, so the AuthError branch runs and the parsed
            // body goes with the status to onHttpError.
            when (errorType) {
                ServiceError::class -> {
                    onHttpError(httpStatusCode, ServiceError.fromResponse(response) as AuthError)
                }

                AuthError::class -> {
                    onHttpError(httpStatusCode, AuthError.fromResponse(response))
                }

                else -> return
            }
        }
    }

}
