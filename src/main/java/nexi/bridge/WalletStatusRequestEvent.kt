/*
 * Parses a wallet status request with the same single-field shape. parse throws if the input is
 * null, is not a map, or has a context that is not a map, then builds the context.
 */
package nexi.bridge

import com.almevik.galtero_bridge.galtero_logger.GalteroLoggerContext

class WalletStatusRequestEvent (
    val context: GalteroLoggerContext
){
    companion object {
        val factory = Factory()
    }

    class Factory {
        fun parse(o: Any?) : WalletStatusRequestEvent {
            o ?: throw Exception("NexiWalletStatusRequestEvent input map is invalid.")
            if (o !is Map<*, *>) throw Exception("NexiWalletStatusRequestEvent input map is invalid.")
            val c = o["context"]
            if (c == null || c !is Map<*, *>) throw Exception("Context is invalid.")
            val context = GalteroLoggerContext.fromBridge(c)
            return WalletStatusRequestEvent(context = context)
        }
    }
}
