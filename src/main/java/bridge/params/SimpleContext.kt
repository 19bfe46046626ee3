/*
 * Parses a bridge map into a SimpleContext holding just a logger context, throwing if the input or
 * its context entry is missing.
 */
package bridge.params

import com.almevik.galtero_bridge.galtero_logger.GalteroLoggerContext

class SimpleContext(
    val context: GalteroLoggerContext,
) {
    companion object SimpleContextParser {
        fun parse(data: Any?): SimpleContext {
            if(data == null || data !is Map<*, *>) throw Exception("Input is empty")

            val context = (data as Map<String, Any?>)["context"]
            if (context == null) throw Exception("Context is empty")


            // Exceptions from building the context propagate unchanged here, unlike BridgeContext,
            // which has the same shape but rewraps them.
            val bridgeContext = GalteroLoggerContext.fromBridge(context as Map<String, Any?>)

            return SimpleContext(bridgeContext)
        }
    }
}
