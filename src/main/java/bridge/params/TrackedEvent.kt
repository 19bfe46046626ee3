/*
 * Parses a bridge map into a TrackedEvent with a logger context, an event name and attributes,
 * reading the name from the eventName key. Checks run in order: context presence, name,
 * attributes, then the context build, and the first failure throws.
 */
package bridge.params

import com.almevik.galtero_bridge.galtero_logger.GalteroLoggerContext

class TrackedEvent(
    val context: GalteroLoggerContext,
    val eventName: String,
    val attributes: Map<String, Any?>,
) {
    companion object TrackedEventParser {
        fun parse(data: Any?): TrackedEvent {
            if(data == null || data !is Map<*, *>) throw Exception("Input is empty")

            val params = data as Map<String, Any?>

            val context = params["context"]
            if (context == null) throw Exception("Context is empty")

            val eventName = params["eventName"]
            // The name must be a string; an empty string passes.
            if (eventName == null || eventName !is String) throw Exception("Event name is not valid")

            val jsonAttributes = params["attributes"]
            // Attributes must be a map; an empty map passes.
            if (jsonAttributes == null || jsonAttributes !is Map<*, *>) throw Exception("Attributes is not valid")

            // A non-map context or a failing build is rethrown with a fixed message.
            val bridgeContext = try {
                GalteroLoggerContext.fromBridge(context as Map<String, Any?>)
            } catch (e: Exception) {
                throw Exception("Could not create context")
            }

            // The unchecked cast does not verify that keys are strings.
            return TrackedEvent(bridgeContext, eventName, jsonAttributes as Map<String, Any?>)
        }
    }
}
