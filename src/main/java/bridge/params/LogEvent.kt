/*
 * Parses a bridge map into a LogEvent with a logger context, an event name and an attribute map.
 * Required keys are checked in order and the first failure throws a plain Exception with a
 * message.
 */
package bridge.params

import com.almevik.galtero_bridge.galtero_logger.GalteroLoggerContext

class LogEvent(
    val context: GalteroLoggerContext,
    val name: String,
    val attributes: Map<String, Any?>,
) {
    companion object LogEventParser {
        fun parse(data: Any?): LogEvent {
            if(data == null || data !is Map<*, *>) throw Exception("Input is empty")

            val params = data as Map<String, Any?>

            val context = params["context"]
            if (context == null) throw Exception("Context is empty")

            val name = params["name"]
            if (name == null || name !is String) throw Exception("Name is not valid")

            val attributes = params["attributes"]
            // Attributes must be a map; an empty map is accepted.
            if (attributes == null || attributes !is Map<*, *>) throw Exception("Attributes is not valid")

            // A non-map context or a failing build surfaces as a fixed-message Exception.
            val bridgeContext = try {
                GalteroLoggerContext.fromBridge(context as Map<String, Any?>)
            } catch (e: Exception) {
                throw Exception("Could not create context")
            }

            // The cast is unchecked, so keys are not verified to be strings.
            return LogEvent(bridgeContext, name, attributes as Map<String, Any?>)
        }
    }
}
