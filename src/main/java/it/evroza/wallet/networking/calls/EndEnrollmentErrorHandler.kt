package it.evroza.wallet.networking.calls

import it.evroza.wallet.models.error.NexiError
import it.evroza.wallet.networking.utils.HttpStatusCode
import it.evroza.wallet.networking.utils.ServiceError

/**
 * Model Object that wraps the logic to be executed on response of an [EndEnrollment] call.
 *
 * @property onError Callback to be executed on the API failure.
 */
internal class EndEnrollmentErrorHandler(
    private val onError: (error: NexiError) -> Unit
) :
    (HttpStatusCode, ServiceError) -> Unit {

    /**
     * Every HTTP error maps to NOT_CREATED, whatever the status code or service error.
     */
    override fun invoke(httpStatusCode: HttpStatusCode, serviceError: ServiceError) {
        onError.invoke(NexiError.NOT_CREATED)
    }
}
