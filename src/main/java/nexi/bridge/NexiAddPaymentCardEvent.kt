/*
 * Turns an untyped bridge map into a typed add-payment-card request; parse throws an Exception at
 * the first key that is missing or of the wrong type.
 */
package nexi.bridge

import com.almevik.galtero_bridge.galtero_logger.GalteroLoggerContext

class NexiAddPaymentCardEvent(
    val context: GalteroLoggerContext,
    val alias: String,
    val viewId: Int,
) {
    companion object {

        fun parse(input: Any?): NexiAddPaymentCardEvent {
            (input as? Map<*, *>) ?: throw Exception("NexiAddPaymentCardEvent input map is invalid.")
            val contextMap = input["context"] as? Map<String, Any> ?: throw Exception("Context is invalid.")
            val alias = input["alias"] as? String ?: throw Exception("Alias is not valid")
            // Only an Int passes this cast, so a Long or Double viewId throws even when it holds a
            // whole number.
            val viewId = input["viewId"] as? Int ?: throw Exception("viewId is not valid")
            val context = GalteroLoggerContext.fromBridge(contextMap)

            return NexiAddPaymentCardEvent(context, alias, viewId)
        }
    }
}
