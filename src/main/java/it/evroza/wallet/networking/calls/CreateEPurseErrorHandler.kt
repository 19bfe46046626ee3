package it.evroza.wallet.networking.calls

import it.evroza.wallet.models.error.NexiError
import it.evroza.wallet.networking.utils.HttpStatusCode
import it.evroza.wallet.networking.utils.ServiceError
import it.evroza.wallet.utils.log.ErrorLauncher

/**
 * Model Object that wraps the logic to be executed on response of an [CreateEPurse] call.
 *
 * @property onError Callback to be executed on the API failure.
 */
internal class CreateEPurseErrorHandler(

    private val onError: (error: NexiError) -> Unit

) : (HttpStatusCode, ServiceError) -> Unit {

    /**
     * Only the ServiceError value decides the outcome; the HTTP status code is ignored.
     */
    override fun invoke(
        httpStatusCode: HttpStatusCode,
        apiError: ServiceError
    ) {
        ErrorLauncher.runNexiError(
            nexiError = when (apiError) {
                // Only an existing ePurse is reported as ALREADY_EXISTS; an invalid merchant and
                // every other error become NOT_CREATED.
                ServiceError.EPURSE_ALREADY_PRESENT -> NexiError.ALREADY_EXISTS
                else -> NexiError.NOT_CREATED
            },
            onError = onError
        )
    }
}
