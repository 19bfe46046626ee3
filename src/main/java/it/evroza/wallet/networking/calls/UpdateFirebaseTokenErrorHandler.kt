/*
 * Reports every HTTP error from the token update as NOT_CHANGED via ErrorLauncher and onError;
 * status code and ServiceError go unused.
 */
package it.evroza.wallet.networking.calls

import it.evroza.wallet.models.error.NexiError
import it.evroza.wallet.networking.utils.HttpStatusCode
import it.evroza.wallet.networking.utils.ServiceError
import it.evroza.wallet.utils.log.ErrorLauncher

internal class UpdateFirebaseTokenErrorHandler(private val onError: (NexiError) -> Unit) :
    (HttpStatusCode, ServiceError) -> Unit {
    override fun invoke(code: HttpStatusCode, error: ServiceError) {
        ErrorLauncher.runNexiError(NexiError.NOT_CHANGED, onError)
    }
}
