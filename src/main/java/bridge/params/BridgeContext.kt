/*
 * Parses a bridge map into a BridgeContext that holds only a logger context built from its context
 * entry.
 */
package bridge.params

import com.almevik.galtero_bridge.galtero_logger.GalteroLoggerContext

class BridgeContext(
    val context: GalteroLoggerContext,
) {
    companion object BridgeContextParser {
        fun parse(data: Any?): BridgeContext {
            if(data == null || data !is Map<*, *>) throw Exception("Input is empty")

            val context = (data as Map<String, Any?>)["context"]
            if (context == null) throw Exception("Context is empty")

            // Any failure here, including a ClassCastException when the entry is not a map, is
            // rethrown as an Exception with a fixed message and no attached cause.
            val bridgeContext = try {
                GalteroLoggerContext.fromBridge(context as Map<String, Any?>)
            } catch (e: Exception) {
                throw Exception("Could not create context")
            }

            return BridgeContext(bridgeContext)
        }
    }
}
