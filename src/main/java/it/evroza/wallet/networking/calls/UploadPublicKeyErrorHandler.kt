/*
 * Handles HTTP errors from the public-key upload by reporting USER_ENROLLMENT_ERROR through
 * ErrorLauncher to onError, whatever status code or AuthError it receives.
 */
package it.evroza.wallet.networking.calls

import it.evroza.wallet.models.error.NexiError
import it.evroza.wallet.networking.utils.AuthError
import it.evroza.wallet.networking.utils.HttpStatusCode
import it.evroza.wallet.utils.log.ErrorLauncher

internal class UploadPublicKeyErrorHandler(
    val onError: (NexiError) -> Unit
) : (HttpStatusCode, AuthError) -> Unit {
    override fun invoke(
        statusCode: HttpStatusCode,
        error: AuthError
    ) {
        ErrorLauncher.runNexiError(NexiError.USER_ENROLLMENT_ERROR, onError)
    }

}
