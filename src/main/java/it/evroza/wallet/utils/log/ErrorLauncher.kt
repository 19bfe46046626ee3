/*
 * Logs an error's name and description at error level, then hands that same error to the caller's
 * callback.
 */
package it.evroza.wallet.utils.log

import android.util.Log
import it.evroza.wallet.models.error.NexiError
import it.evroza.wallet.utils.TAG

internal object ErrorLauncher {
    fun runNexiError(
        nexiError: NexiError,
        onError: (NexiError) -> Unit,
    ) {
        NexiLogger.log(
            tag = this.TAG,
            text = "NexiError: ${nexiError.name}, ${nexiError.description}",
            level = Log.ERROR,
        )
        onError(nexiError)
    }
}
