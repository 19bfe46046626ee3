/*
 * Turns any HTTP error from the init-SSO request into USER_ENROLLMENT_ERROR and hands it, with the
 * caller's onError, to ErrorLauncher.runNexiError.
 */
package it.evroza.wallet.networking.calls

import it.evroza.wallet.models.error.NexiError
import it.evroza.wallet.networking.utils.AuthError
import it.evroza.wallet.networking.utils.HttpStatusCode
import it.evroza.wallet.utils.log.ErrorLauncher

internal class InitSSOHttpError(
    private val onError: (NexiError) -> Unit,
) : (HttpStatusCode, AuthError) -> Unit {
    /**
     * The code and error are both ignored, so every status gives the same error.
     */
    override fun invoke(code: HttpStatusCode, error: AuthError) =
        ErrorLauncher.runNexiError(
            nexiError = NexiError.USER_ENROLLMENT_ERROR,
            onError = onError
        )
}
