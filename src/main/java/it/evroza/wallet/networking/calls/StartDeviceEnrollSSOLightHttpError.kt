/*
 * Turns an HTTP error from the SSO-light device-enrollment start into a NexiError for
 * ErrorLauncher.runNexiError, ignoring the status code.
 */
package it.evroza.wallet.networking.calls

import it.evroza.wallet.models.error.NexiError
import it.evroza.wallet.networking.utils.AuthError
import it.evroza.wallet.networking.utils.HttpStatusCode
import it.evroza.wallet.utils.log.ErrorLauncher

internal class StartDeviceEnrollSSOLightHttpError(
    private val onError: (NexiError) -> Unit,
) : (HttpStatusCode,AuthError) -> Unit {
    override fun invoke(code: HttpStatusCode, authError: AuthError) =
        ErrorLauncher.runNexiError(
            nexiError = when(authError){
                // Either locked-account code maps to ACCOUNT_LOCKED, and any other AuthError falls
                // through to USER_ENROLLMENT_ERROR.
                AuthError.ACCOUNT_LOCKED_1, AuthError.ACCOUNT_LOCKED_2 -> NexiError.ACCOUNT_LOCKED
                else -> NexiError.USER_ENROLLMENT_ERROR
            },
            onError = onError
        )
}
