/*
 * Handles HTTP errors of the CallbackSso request. It ignores both the status code and the
 * AuthError and always reports USER_ENROLLMENT_ERROR through ErrorLauncher to onError.
 */
package it.evroza.wallet.networking.calls

import it.evroza.wallet.models.error.NexiError
import it.evroza.wallet.networking.utils.AuthError
import it.evroza.wallet.networking.utils.HttpStatusCode
import it.evroza.wallet.utils.log.ErrorLauncher

internal class CallbackSsoOnHttpError(
    private val onError: (NexiError) -> Unit,
) : (HttpStatusCode, AuthError) -> Unit {

    override fun invoke(code: HttpStatusCode, e: AuthError) {
        ErrorLauncher.runNexiError(
            nexiError = NexiError.USER_ENROLLMENT_ERROR,
            onError = onError
        )
    }

}
