/*
 * Handles HTTP errors of the DeleteUser request. The status code and ServiceError are ignored, and
 * every call reports NOT_DELETED through ErrorLauncher to the injected onError.
 */
package it.evroza.wallet.networking.calls

import it.evroza.wallet.models.error.NexiError
import it.evroza.wallet.networking.utils.HttpStatusCode
import it.evroza.wallet.networking.utils.ServiceError
import it.evroza.wallet.utils.log.ErrorLauncher

internal class DeleteUserOnHttpError(
    private val onError: (NexiError) -> Unit,
) : (HttpStatusCode, ServiceError) -> Unit {

    override fun invoke(code: HttpStatusCode, e: ServiceError) {
        ErrorLauncher.runNexiError(
            nexiError = NexiError.NOT_DELETED,
            onError = onError
        )
    }

}
