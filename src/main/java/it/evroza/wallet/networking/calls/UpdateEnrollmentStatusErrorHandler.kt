/*
 * Reports every HTTP error from this request as USER_ENROLLMENT_ERROR through ErrorLauncher and
 * onError, without looking at status code or ServiceError.
 */
package it.evroza.wallet.networking.calls

import it.evroza.wallet.models.error.NexiError
import it.evroza.wallet.networking.utils.HttpStatusCode
import it.evroza.wallet.networking.utils.ServiceError
import it.evroza.wallet.utils.log.ErrorLauncher

internal class UpdateEnrollmentStatusErrorHandler(private val onError: (NexiError) -> Unit) :
    (HttpStatusCode, ServiceError) -> Unit {
    override fun invoke(code: HttpStatusCode, error: ServiceError) {
        ErrorLauncher.runNexiError(NexiError.USER_ENROLLMENT_ERROR, onError)
    }
}
