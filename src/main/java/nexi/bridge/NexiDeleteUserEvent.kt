/*
 * Turns an untyped bridge map into a delete-user request whose only content is the logger context;
 * parse throws if the map or its context entry is missing or is not a map.
 */
package nexi.bridge

import com.almevik.galtero_bridge.galtero_logger.GalteroLoggerContext

class NexiDeleteUserEvent(
    val context: GalteroLoggerContext,
) {
    companion object {
        fun parse(input: Any?): NexiDeleteUserEvent {
            (input as? Map<*, *>) ?: throw Exception("NexiDeleteUserEvent input map is invalid.")
            val contextMap = input["context"] as? Map<String, Any> ?: throw Exception("Context is invalid.")
            val context = GalteroLoggerContext.fromBridge(contextMap)

            return NexiDeleteUserEvent(context)
        }
    }
}
