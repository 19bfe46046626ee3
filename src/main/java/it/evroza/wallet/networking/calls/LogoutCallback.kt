package it.evroza.wallet.networking.calls

import okhttp3.ResponseBody
import it.evroza.wallet.models.error.NexiError
import it.evroza.wallet.networking.NetworkManager
import it.evroza.wallet.networking.utils.AuthError
import it.evroza.wallet.networking.utils.HttpStatusCode
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Retrofit callback for logout. It has the same three-way dispatch as the other callbacks, keyed
 * on the ResponseBody response type.
 */
internal class LogoutCallback(
    private val onSuccess: (ResponseBody?) -> Unit,
    private val shouldBypassSessionExpiredCheck: Boolean,
    private val onHttpError: (HttpStatusCode, error: AuthError) -> Unit,
    private val onFailure: (error: NexiError) -> Unit,
) : Callback<ResponseBody> {

    // Invoked when a network exception occurred talking to the server or when an unexpected
    // exception occurred creating the request or processing the response.
    override fun onFailure(
        call: Call<ResponseBody>,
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
        call: Call<ResponseBody>,
        response: Response<ResponseBody>
    ) {
        // Success case: we successfully obtained a service payload.
        if (response.isSuccessful) {
            // The body may be null here; the logout success handler does not read it.
            NetworkManager.handleSuccessfulCall(
                call = call,
                response = response,
                onSuccess = onSuccess
            )
        }
        // NetworkError case: the server responded with an error in the response (HTTP error code).
        // We analyze the cause of it in order to trigger the correct callback.
        else {
            // Unsuccessful statuses go through the shared session-expired check unless the caller
            // asked to bypass it.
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
