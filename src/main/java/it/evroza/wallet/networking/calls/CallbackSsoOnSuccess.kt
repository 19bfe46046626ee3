/*
 * Stores the returned access token in UserEnrollmentDataHolder, or an empty string when the
 * response or token is null, and then calls onSuccess.
 */
package it.evroza.wallet.networking.calls

import it.evroza.wallet.models.auth.response.TokenResp
import it.evroza.wallet.utils.auth.UserEnrollmentDataHolder

internal class CallbackSsoOnSuccess(
    private val onSuccess: () -> Unit,
) : (TokenResp?) -> Unit {

    override fun invoke(resp: TokenResp?) {
        UserEnrollmentDataHolder.accessToken = resp?.accessToken ?: ""
        onSuccess()
    }

}
