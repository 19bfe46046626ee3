/*
 * After a successful upload, stores the returned username in UserEnrollmentDataHolder, or an empty
 * string when the response or username is null, then calls onSuccess.
 */
package it.evroza.wallet.networking.calls

import it.evroza.wallet.models.auth.response.UploadPublicKeyResp
import it.evroza.wallet.utils.auth.UserEnrollmentDataHolder

internal class UploadPublicKeyResponseHandler(
    val onSuccess: () -> Unit
) : (UploadPublicKeyResp?) -> Unit {
    override fun invoke(resp: UploadPublicKeyResp?) {
        UserEnrollmentDataHolder.username = resp?.username ?: ""
        onSuccess.invoke()
    }

}
