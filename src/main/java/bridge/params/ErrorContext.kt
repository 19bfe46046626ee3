/*
 * Parses a bridge map into an ErrorContext pairing a logger context with an optional error. The
 * context entry is checked for null first, then the cause is converted, then the context is built,
 * so a broken cause is reported before a malformed context.
 */
package bridge.params

import galtero.logging.ErrorResponse
import com.almevik.galtero_bridge.galtero_logger.GalteroLoggerContext

class ErrorContext(
    val context: GalteroLoggerContext,
    val error: ErrorResponse?
) {
    companion object ErrorContextParser {
        fun parse(data: Any?): ErrorContext {
            if(data == null || data !is Map<*, *>) throw Exception("Input is empty")

            val params = data as Map<String, Any?>

            val context = params["context"]
            if (context == null) throw Exception("Context is empty")

            // The error is read from the cause key, not from error as in the other parsers.
            val cause = params["cause"]

            // Null, non-map and empty-map causes all give a null error; for example, cause = {}
            // returns null without calling the factory.
            val galteroError = when {
                cause == null -> null
                cause !is Map<*, *> -> null
                cause.isEmpty() -> null
                else -> try {
                    ErrorResponse.FACTORY.parse(cause)
                } catch (e: Exception) { throw Exception("Could not create galteroError from cause") }
            }

            // Context build failures, including a non-map entry, are rethrown with a fixed
            // message.
            val bridgeContext =  try {
                GalteroLoggerContext.fromBridge(context as Map<String, Any?>)
            } catch (e: Exception) {
                throw Exception("Could not create context")
            }

            return ErrorContext(bridgeContext, galteroError)
        }
    }
}
