/*
 * Maps HTTP errors from the SSO light OTP check to a NexiError and reports it through
 * ErrorLauncher to onError. The status code is not consulted.
 */
package it.evroza.wallet.networking.calls

import it.evroza.wallet.models.error.NexiError
import it.evroza.wallet.networking.utils.AuthError
import it.evroza.wallet.networking.utils.HttpStatusCode
import it.evroza.wallet.utils.log.ErrorLauncher

internal class VerifyOtpSSOLightErrorHandler(
    val onError: (NexiError) -> Unit
) : (HttpStatusCode, AuthError) -> Unit {
    override fun invoke(
        statusCode: HttpStatusCode,
        authError: AuthError
    ) {
        // Only WRONG_CREDENTIALS keeps a matching NexiError. ACCOUNT_LOCKED_2 is reported as
        // GENERIC_ERROR, and every other AuthError falls back to USER_ENROLLMENT_ERROR.
        when (authError) {
            AuthError.WRONG_CREDENTIALS -> {
                ErrorLauncher.runNexiError(NexiError.WRONG_CREDENTIALS, onError)
            }

            AuthError.ACCOUNT_LOCKED_2 -> {
                ErrorLauncher.runNexiError(NexiError.GENERIC_ERROR, onError)
            }

            else -> {
                ErrorLauncher.runNexiError(NexiError.USER_ENROLLMENT_ERROR, onError)
            }
        }
    }

}
