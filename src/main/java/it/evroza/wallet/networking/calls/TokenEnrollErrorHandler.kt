/*
 * Turns every HTTP error from this request into USER_ENROLLMENT_ERROR, ignoring both status code
 * and AuthError, and launches it through ErrorLauncher with onError.
 */
package it.evroza.wallet.networking.calls

import it.evroza.wallet.models.error.NexiError
import it.evroza.wallet.networking.utils.AuthError
import it.evroza.wallet.networking.utils.HttpStatusCode
import it.evroza.wallet.utils.log.ErrorLauncher

internal class TokenEnrollErrorHandler(private val onError: (NexiError) -> Unit) :
    (HttpStatusCode, AuthError) -> Unit {
    override fun invoke(code: HttpStatusCode, error: AuthError) {
        ErrorLauncher.runNexiError(NexiError.USER_ENROLLMENT_ERROR, onError)
    }
}
