/*
 * Parses a version request that carries only a logging context; parse throws on a null or non-map
 * input, or on a context that is not a map.
 */
package nexi.bridge

import com.almevik.galtero_bridge.galtero_logger.GalteroLoggerContext

class VersionEvent(
    val context: GalteroLoggerContext
) {
    companion object {
        val factory = Factory()
    }

    class Factory {
        fun parse(o: Any?): VersionEvent {
            o ?: throw Exception("NexiVersionEvent input map is invalid.")
            if (o !is Map<*, *>) throw Exception("NexiVersionEvent input map is invalid.")
            val c = o["context"]
            if (c == null || c !is Map<*, *>) throw Exception("Context is invalid.")
            val context = GalteroLoggerContext.fromBridge(c)
            return VersionEvent(context = context)
        }
    }
}
