/*
 * Parses the request that begins enrollment, which carries only a logging context. parse throws
 * when the input is null, is not a map, or lacks a map-valued context, and it reads no other key.
 */
package nexi.bridge

import com.almevik.galtero_bridge.galtero_logger.GalteroLoggerContext

class StartEnrollmentEvent(
    val context: GalteroLoggerContext
) {
    companion object {
        val factory = Factory()
    }

    class Factory {
        fun parse(o: Any?): StartEnrollmentEvent {
            o ?: throw Exception("NexiStartEnrollmentEvent input map is invalid.")
            if (o !is Map<*, *>) throw Exception("NexiStartEnrollmentEvent input map is invalid.")
            val c = o["context"]
            if (c == null || c !is Map<*, *>) throw Exception("Context is invalid.")
            val context = GalteroLoggerContext.fromBridge(c)
            return StartEnrollmentEvent(context = context)
        }
    }
}
