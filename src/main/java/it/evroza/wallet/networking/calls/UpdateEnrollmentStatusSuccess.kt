/*
 * Finishes enrollment once the status update succeeds; the response body itself is not read.
 */
package it.evroza.wallet.networking.calls

import android.content.Context
import it.evroza.wallet.NexiWallet
import it.evroza.wallet.utils.auth.UserEnrollmentDataHolder
import okhttp3.ResponseBody

internal class UpdateEnrollmentStatusSuccess(
    private val context: Context,
    private val onSuccess: () -> Unit
) : (ResponseBody?) -> Unit {

    override fun invoke(response: ResponseBody?) {
        // The token written earlier by TokenEnrollSuccess moves into the state manager, and the
        // username is persisted with context. Both reads must come before clear() empties the
        // holder.
        NexiWallet.stateManager.accessToken = UserEnrollmentDataHolder.accessToken
        NexiWallet.stateManager.saveUsername(context, UserEnrollmentDataHolder.username)
        UserEnrollmentDataHolder.clear()
        onSuccess()
    }
}
