/*
 * Parses a bridge map into a LogMessage carrying the context, level, format string, optional
 * arguments, the caller name and an optional error. context, level and codeMethodCaller are
 * required, while format, args and error fall back to defaults. Checks run in order, and the first
 * failure throws.
 */
package bridge.params

import galtero.logging.ErrorResponse
import com.almevik.galtero_bridge.galtero_logger.GalteroLoggerContext
import com.almevik.galtero_bridge.galtero_logger.GalteroLoggerLevel

class LogMessage(
    val context: GalteroLoggerContext,
    val level: GalteroLoggerLevel,
    val format: String,
    val args: List<Any?>?,
    val codeMethodCaller: String,
    val error: ErrorResponse?
) {
    companion object LogMessageParser {
        fun parse(data: Any?): LogMessage {
            if(data == null || data !is Map<*, *>) throw Exception("Input is empty")

            val params = data as Map<String, Any?>

            val context = params["context"]
            if (context == null) throw Exception("Context is empty")

            val levelEntry = params["level"]
            if (levelEntry == null || levelEntry !is String) throw Exception("Level is not valid")
            // valueOf matches constant names exactly and case-sensitively; an unknown name throws
            // IllegalArgumentException, which is not rewrapped.
            val level: GalteroLoggerLevel = GalteroLoggerLevel.valueOf(levelEntry)

            // A missing format becomes an empty string, but a non-string value fails the cast with
            // ClassCastException.
            val format = (params["format"] ?: "") as String? ?: ""
            // Args may be absent, giving null; a non-list value throws ClassCastException, and
            // element types are not checked.
            val argsEntry = params["args"] as List<Any?>?

            val codeMethodCaller = params["codeMethodCaller"]
            // The caller name must be a string; an empty string passes.
            if (codeMethodCaller == null || codeMethodCaller !is String) throw Exception("codeMethodCaller is not valid")

            val cause = params["error"]
            // A missing or non-map error gives null; a map goes to the factory, whose exceptions
            // propagate.
            val error = when {
                cause == null -> null
                cause !is Map<*, *> -> null
                else -> ErrorResponse.FACTORY.parse(cause)
            }

            // Context build failures are rethrown with a fixed message.
            val bridgeContext = try {
                GalteroLoggerContext.fromBridge(context as Map<String, Any?>)
            } catch (e: Exception) {
                throw Exception("Could not create context")
            }

            return LogMessage(bridgeContext, level, format, argsEntry, codeMethodCaller, error)
        }

    }

}
