/*
 * Converts an AuthError from a failed token request into the matching NexiError and launches it
 * through ErrorLauncher with onError; the status code is not consulted.
 */
package it.evroza.wallet.networking.calls

import it.evroza.wallet.models.error.NexiError
import it.evroza.wallet.networking.utils.AuthError
import it.evroza.wallet.networking.utils.HttpStatusCode
import it.evroza.wallet.utils.log.ErrorLauncher

internal class TokenLoginErrorHandler(private val onError: (NexiError) -> Unit) :
    (HttpStatusCode, AuthError) -> Unit {
    override fun invoke(code: HttpStatusCode, error: AuthError) {
        // The when has no else branch, so it must cover every AuthError value; adding a value
        // fails to compile until it is mapped. Both lock codes collapse into ACCOUNT_LOCKED.
        val nexiError = when (error) {
            AuthError.GENERIC_AUTH_ERROR -> NexiError.AUTH_ERROR
            AuthError.WRONG_CREDENTIALS -> NexiError.WRONG_CREDENTIALS
            AuthError.WRONG_CREDENTIALS_LAST_ATTEMPT -> NexiError.WRONG_CREDENTIALS_LAST_ATTEMPT
            AuthError.ACCOUNT_LOCKED_1, AuthError.ACCOUNT_LOCKED_2 -> NexiError.ACCOUNT_LOCKED
            AuthError.NEW_DEVICE_ENROLLED -> NexiError.NEW_DEVICE_ENROLLED
        }
        ErrorLauncher.runNexiError(nexiError, onError)
    }
}
