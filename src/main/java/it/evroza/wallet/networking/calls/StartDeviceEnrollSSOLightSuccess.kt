/*
 * Stores the transaction id from the enrollment-start response in UserEnrollmentDataHolder, then
 * calls onSuccess with no arguments.
 */
package it.evroza.wallet.networking.calls

import it.evroza.wallet.models.auth.response.StartDeviceEnrollSSOResp
import it.evroza.wallet.utils.auth.UserEnrollmentDataHolder

internal class StartDeviceEnrollSSOLightSuccess(
    private val onSuccess: () -> Unit
) : (StartDeviceEnrollSSOResp?) -> Unit {
    override fun invoke(resp: StartDeviceEnrollSSOResp?) {
        // A null response or a null id stores an empty string.
        val transactionId = resp?.transactionId ?: ""
        UserEnrollmentDataHolder.transactionId = transactionId
        onSuccess()
    }
}
