/*
 * Saves the access token into UserEnrollmentDataHolder, or an empty string when it is absent,
 * before onSuccess runs.
 */
package it.evroza.wallet.networking.calls

import it.evroza.wallet.models.auth.response.TokenResp
import it.evroza.wallet.utils.auth.UserEnrollmentDataHolder

internal class FinalizeEnrollOnSuccess(
    private val onSuccess: () -> Unit,
) : (TokenResp?) -> Unit {

    override fun invoke(resp: TokenResp?) {
        UserEnrollmentDataHolder.accessToken = resp?.accessToken ?: ""
        onSuccess()
    }

}
