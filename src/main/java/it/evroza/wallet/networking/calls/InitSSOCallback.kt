package it.evroza.wallet.networking.calls

import it.evroza.wallet.models.auth.response.InitSSOResp
import it.evroza.wallet.models.error.NexiError
import it.evroza.wallet.networking.NetworkManager
import it.evroza.wallet.networking.utils.AuthError
import it.evroza.wallet.networking.utils.HttpStatusCode
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Retrofit callback for the SSO init request. It sends success, HTTP errors and transport failures
 * to the matching NetworkManager handler.
 */
internal class InitSSOCallback(
    private val onSuccess: (InitSSOResp?) -> Unit,
    private val shouldBypassSessionExpiredCheck: Boolean,
    private val onHttpError: (HttpStatusCode, error: AuthError) -> Unit,
    private val onFailure: (error: NexiError) -> Unit,
) : Callback<InitSSOResp> {

    // Invoked when a network exception occurred talking to the server or when an unexpected
    // exception occurred creating the request or processing the response.
    override fun onFailure(
        call: Call<InitSSOResp>,
        t: Throwable
    ) = NetworkManager.handleFailureCall(
        call = call,
        e = t,
        onFailure = onFailure
    )

    // Invoked for a received HTTP response.
    // Note: An HTTP response may still indicate an application-level failure
    // such as a 404 or 500. Call [Response.isSuccessful] to determine if the
    // response indicates success.
    override fun onResponse(
        call: Call<InitSSOResp>,
        response: Response<InitSSOResp>
    ) {
        // Success case: we successfully obtained a service payload.
        if (response.isSuccessful) {
            // A successful status may still carry a null body, so onSuccess receives a nullable
            // InitSSOResp.
            NetworkManager.handleSuccessfulCall(
                call = call,
                response = response,
                onSuccess = onSuccess
            )
        }
        // NetworkError case: the server responded with an error in the response (HTTP error code).
        // We analyze the cause of it in order to trigger the correct callback.
        else {
            // The error type is inferred from onHttpError's AuthError parameter.
            NetworkManager.handleUnsuccessfulCall(
                call = call,
                response = response,
                shouldBypassSessionExpiredCheck = shouldBypassSessionExpiredCheck,
                onHttpError = onHttpError,
                onFailure = onFailure
            )
        }
    }

}
