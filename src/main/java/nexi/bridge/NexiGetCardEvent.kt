/*
 * Turns an untyped bridge map into a request for a single payment card identified by
 * paymentCardId; parse throws if the map, the context or the id is missing or mistyped.
 */
package nexi.bridge

import com.almevik.galtero_bridge.galtero_logger.GalteroLoggerContext

class NexiGetCardEvent(
    val context: GalteroLoggerContext,
    val paymentCardId: Long,
) {
    companion object {

        fun parse(input: Any?): NexiGetCardEvent {
            (input as? Map<*, *>) ?: throw Exception("NexiGetCardEvent input map is invalid.")
            val contextMap = input["context"] as? Map<String, Any> ?: throw Exception("Context is invalid.")
            // Any Number is accepted and narrowed with toLong, so 5.9 becomes 5.
            val paymentCardId = input["paymentCardId"] as? Number ?: throw Exception("paymentCardId is not valid")
            val context = GalteroLoggerContext.fromBridge(contextMap)

            return NexiGetCardEvent(context, paymentCardId.toLong())
        }
    }
}
