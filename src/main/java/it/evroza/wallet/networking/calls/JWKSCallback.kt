package it.evroza.wallet.networking.calls

import it.evroza.wallet.models.auth.response.JWKSResp
import it.evroza.wallet.models.error.NexiError
import it.evroza.wallet.networking.NetworkManager
import it.evroza.wallet.networking.utils.AuthError
import it.evroza.wallet.networking.utils.HttpStatusCode
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Retrofit callback for the JWKS request. It never handles a response itself; each outcome is
 * passed to NetworkManager together with the caller's handlers, so the behaviour is shared with
 * the other call callbacks.
 */
internal class JWKSCallback(
    private val onSuccess: (JWKSResp?) -> Unit,
    private val shouldBypassSessionExpiredCheck: Boolean,
    private val onHttpError: (HttpStatusCode, error: AuthError) -> Unit,
    private val onFailure: (error: NexiError) -> Unit,
) : Callback<JWKSResp> {

    // Invoked when a network exception occurred talking to the server or when an unexpected
    // exception occurred creating the request or processing the response.
    override fun onFailure(
        call: Call<JWKSResp>,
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
        call: Call<JWKSResp>,
        response: Response<JWKSResp>
    ) {
        // Success case: we successfully obtained a service payload.
        if (response.isSuccessful) {
            // A successful status with a null or unparsable body still goes here, which is why
            // onSuccess takes a nullable JWKSResp.
            NetworkManager.handleSuccessfulCall(
                call = call,
                response = response,
                onSuccess = onSuccess
            )
        }
        // NetworkError case: the server responded with an error in the response (HTTP error code).
        // We analyze the cause of it in order to trigger the correct callback.
        else {
            // The error body is read as AuthError. The type arguments are spelled out because
            // nothing else here fixes AuthError as the error type.
            NetworkManager.handleUnsuccessfulCall<JWKSResp,AuthError>(
                call = call,
                response = response,
                shouldBypassSessionExpiredCheck = shouldBypassSessionExpiredCheck,
                onHttpError = onHttpError,
                onFailure = onFailure
            )
        }
    }

}
