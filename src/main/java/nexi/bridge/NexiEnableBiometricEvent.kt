/*
 * Turns an untyped bridge map into an enable-biometrics request holding the logger context and a
 * pin string; parse throws an Exception naming the first entry that is absent or of the wrong
 * type.
 */
package nexi.bridge

import com.almevik.galtero_bridge.galtero_logger.GalteroLoggerContext

class NexiEnableBiometricEvent(
    val context: GalteroLoggerContext,
    val pin: String,
) {
    companion object {
        fun parse(input: Any?): NexiEnableBiometricEvent {
            (input as? Map<*, *>) ?: throw Exception("NexiEnableBiometricEvent input map is invalid.")
            val contextMap = input["context"] as? Map<String, Any> ?: throw Exception("context is invalid.")
            val pin = input["pin"] as? String ?: throw Exception("pin is not valid")
            val context = GalteroLoggerContext.fromBridge(contextMap)

            return NexiEnableBiometricEvent(context, pin)
        }
    }
}
