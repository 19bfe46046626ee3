/*
 * Clears the wallet state using the given context and then calls onSuccess. The response body is
 * ignored.
 */
package it.evroza.wallet.networking.calls

import android.content.Context
import it.evroza.wallet.NexiWallet
import okhttp3.ResponseBody

internal class DeleteUserOnSuccess(
    private val context: Context,
    private val onSuccess: () -> Unit,
) : (ResponseBody?) -> Unit {

    override fun invoke(resp: ResponseBody?) {
        NexiWallet.stateManager.clearState(context)
        onSuccess()
    }

}
