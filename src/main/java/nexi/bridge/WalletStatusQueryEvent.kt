/*
 * Parses a wallet status query that holds only a logging context, using the same checks as the
 * other context-only requests: the input must be a map and its context entry must be a map.
 */
package nexi.bridge

import com.almevik.galtero_bridge.galtero_logger.GalteroLoggerContext

class WalletStatusQueryEvent (
    val context: GalteroLoggerContext
){
    companion object {
        val factory = Factory()
    }

    class Factory {
        fun parse(o: Any?) : WalletStatusQueryEvent {
            o ?: throw Exception("NexiWalletStatusRequestEvent input map is invalid.")
            if (o !is Map<*, *>) throw Exception("NexiWalletStatusRequestEvent input map is invalid.")
            val c = o["context"]
            if (c == null || c !is Map<*, *>) throw Exception("Context is invalid.")
            val context = GalteroLoggerContext.fromBridge(c)
            return WalletStatusQueryEvent(context = context)
        }
    }
}
