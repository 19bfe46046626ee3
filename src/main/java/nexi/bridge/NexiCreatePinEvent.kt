/*
 * Turns an untyped bridge map holding a logger context and a pin into a typed request; parse
 * throws an Exception at the first key that is absent or of the wrong type.
 */
package nexi.bridge

import com.almevik.galtero_bridge.galtero_logger.GalteroLoggerContext

class NexiCreatePinEvent(
    val context: GalteroLoggerContext,
    val pin: String,
) {
    companion object {
        fun parse(input: Any?): NexiCreatePinEvent {
            (input as? Map<*, *>) ?: throw Exception("NexiCreatePinEvent input map is invalid.")
            val contextMap = input["context"] as? Map<String, Any> ?: throw Exception("Context is invalid.")
            val pin = input["pin"] as? String ?: throw Exception("otp is not valid")
            val context = GalteroLoggerContext.fromBridge(contextMap)

            return NexiCreatePinEvent(context, pin)
        }
    }
}
