/*
 * Logout failure handler that ignores the error and does nothing.
 */
package it.evroza.wallet.networking.calls

import it.evroza.wallet.models.error.NexiError

internal object LogoutError : (NexiError) -> Unit {
    override fun invoke(error: NexiError) {
    }
}
