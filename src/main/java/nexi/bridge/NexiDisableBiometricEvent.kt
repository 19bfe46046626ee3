/*
 * Turns an untyped bridge map into a disable-biometrics request that carries only the logger
 * context; parse throws if the input or its context entry is missing or is not a map.
 */
package nexi.bridge

import com.almevik.galtero_bridge.galtero_logger.GalteroLoggerContext

class NexiDisableBiometricEvent(
    val context: GalteroLoggerContext,
) {
    companion object {
        fun parse(input: Any?): NexiDisableBiometricEvent {
            (input as? Map<*, *>) ?: throw Exception("NexiDisableBiometricEvent input map is invalid.")
            val contextMap = input["context"] as? Map<String, Any> ?: throw Exception("context is invalid.")
            val context = GalteroLoggerContext.fromBridge(contextMap)

            return NexiDisableBiometricEvent(context)
        }
    }
}
