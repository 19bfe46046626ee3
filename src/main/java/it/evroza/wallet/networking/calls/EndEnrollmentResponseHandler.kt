package it.evroza.wallet.networking.calls

import it.evroza.wallet.models.cards.response.EndEnrollmentResp
import it.evroza.wallet.models.error.NexiError

/**
 * Model Object that wraps the logic to be executed on response of an [EndEnrollment] call.
 *
 * @property result Result of the previous step of enrollment.
 * @property onSuccess Callback to be triggered on API success.
 * @property onError Callback to be triggered on API failance.
 */
internal class EndEnrollmentResponseHandler(

    private val result: String,

    private val onSuccess: EndEnrollmentSuccess,

    private val onError: (error: NexiError) -> Unit

) : (EndEnrollmentResp?) -> Unit {

    override fun invoke(response: EndEnrollmentResp?) {
        // The outcome is decided by the earlier step's result, not by the response; with "OK" the
        // card may still be null if the body lacks one.
        if (result == "OK") {
            onSuccess.invoke(response?.paymentCard)
        } else if (result == "CANCEL") {
            // A cancelled enrollment still counts as success, with a null card.
            onSuccess.invoke(null)
        } else {
            // Any other result string, including empty, is treated as a failed creation.
            onError.invoke(NexiError.NOT_CREATED)
        }
    }
}
