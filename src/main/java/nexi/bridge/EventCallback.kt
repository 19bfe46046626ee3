/*
 * Reports an operation's outcome either as an untyped result or as a NexiError.
 */
package nexi.bridge

import it.evroza.wallet.models.error.NexiError

interface EventCallback {
    fun onSuccess(result: Any?)
    fun onError(error: NexiError)
}
