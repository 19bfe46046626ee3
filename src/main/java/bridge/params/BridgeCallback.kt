/*
 * Turns an untyped bridge map into a BridgeCallback holding a logger context, a callback id, a
 * payload and an optional error. parse checks the required keys in order and throws a plain
 * Exception with a message on the first one that fails.
 */
package bridge.params

import galtero.logging.ErrorResponse
import com.almevik.galtero_bridge.galtero_logger.GalteroLoggerContext

class BridgeCallback(
    val context: GalteroLoggerContext,
    val callbackId: String,
    val data: Any?,
    val error: ErrorResponse?,
) {
    companion object BridgeCallbackParser {
        fun parse(data: Any?): BridgeCallback {
            if(data == null || data !is Map<*, *>) throw Exception("Input is empty")

            val params = data as Map<String, Any>

            val context = params["context"]
            if (context == null) throw Exception("Context is empty")

            val callbackId = params["callbackId"]
            // The id must be a string; an empty string passes.
            if (callbackId == null || callbackId !is String) throw Exception("callbackId is not valid")

            val cause = params["error"]

            // A missing or non-map error yields null rather than failing, so only a map reaches
            // the factory, whose exceptions propagate unchanged.
            val error = when {
                cause == null -> null
                cause !is Map<*, *> -> null
                else -> ErrorResponse.FACTORY.parse(cause)
            }

            // Failures while building the context are not rewrapped here.
            val bridgeContext = GalteroLoggerContext.fromBridge(context as Map<String, Any?>)

            // The data entry is passed through as is and may be null or any type.
            return BridgeCallback(bridgeContext, callbackId, params["data"], error)

        }
    }
}
