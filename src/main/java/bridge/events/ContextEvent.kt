/*
 * Extracts only the logging context from a bridge map, throwing when the map or its context entry
 * is missing or not a map.
 */
package bridge.events

import com.almevik.galtero_bridge.galtero_logger.GalteroLoggerContext

class ContextEvent(
    val context: GalteroLoggerContext
){

    companion object Factory {

        fun parse(input: Any?): ContextEvent {
            if(input == null || input !is Map<*, *>) {
                throw Exception("SendToMachineEvent input map is null")
            }
            val context = input["context"]
            if (context == null || context !is Map<*, *>) {
                throw Exception("Context is null")
            }
            // Converting the nested map is left to GalteroLoggerContext.fromBridge.
            val contextData = GalteroLoggerContext.fromBridge(context)

            return ContextEvent(
                context = contextData,
            )
        }
    }
}
