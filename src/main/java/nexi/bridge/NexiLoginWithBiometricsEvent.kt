/*
 * Turns an untyped bridge map into a biometric login request holding the logger context and a view
 * id; parse throws at the first invalid entry.
 */
package nexi.bridge

import com.almevik.galtero_bridge.galtero_logger.GalteroLoggerContext

class NexiLoginWithBiometricsEvent(
    val context: GalteroLoggerContext,
    val viewId: Int,
) {
    companion object {
        fun parse(input: Any?): NexiLoginWithBiometricsEvent {
            (input as? Map<*, *>) ?: throw Exception("NexiLoginWithBiometricsEvent input map is invalid.")
            val contextMap = input["context"] as? Map<String, Any> ?: throw Exception("context is invalid.")
            // Only an Int passes this cast, so a Long or Double viewId throws.
            val viewId = input["viewId"] as? Int ?: throw Exception("viewId is not valid")
            val context = GalteroLoggerContext.fromBridge(contextMap)

            return NexiLoginWithBiometricsEvent(context, viewId)
        }
    }
}
