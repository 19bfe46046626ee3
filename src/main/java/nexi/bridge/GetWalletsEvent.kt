/*
 * Parses a request that carries only a logging context. The input must be a map and its context
 * entry must itself be a map, otherwise parse throws; other keys are ignored.
 */
package nexi.bridge

import com.almevik.galtero_bridge.galtero_logger.GalteroLoggerContext

class GetWalletsEvent(
    val context: GalteroLoggerContext
) {
    companion object {
        val factory = Factory()
    }

    class Factory {
        fun parse(o: Any?): GetWalletsEvent {
            o ?: throw Exception("NexiGetWalletsEvent input map is invalid.")
            if (o !is Map<*, *>) throw Exception("NexiGetWalletsEvent input map is invalid.")

            val c = o["context"]
            if (c == null || c !is Map<*, *>) throw Exception("Context is invalid.")
            val context = GalteroLoggerContext.fromBridge(c)
            return GetWalletsEvent(context = context)
        }
    }

}
