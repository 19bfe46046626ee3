/*
 * Turns an untyped bridge map into a request to rename a payment card, pairing the new alias with
 * the card id; parse throws at the first key that is missing or mistyped.
 */
package nexi.bridge

import com.almevik.galtero_bridge.galtero_logger.GalteroLoggerContext

class NexiEditCardAliasEvent(
    val context: GalteroLoggerContext,
    val alias: String,
    val paymentCardId: Long,
) {
    companion object {

        fun parse(input: Any?): NexiEditCardAliasEvent {
            (input as? Map<*, *>) ?: throw Exception("NexiEditCardAliasEvent input map is invalid.")
            val contextMap = input["context"] as? Map<String, Any> ?: throw Exception("Context is invalid.")
            val alias = input["alias"] as? String ?: throw Exception("Alias is not valid")
            // Any Number is accepted and truncated by toLong, so 7, 7L and 7.0 all give card id 7.
            val paymentCardId = input["paymentCardId"] as? Number ?: throw Exception("paymentCardId is not valid")
            val context = GalteroLoggerContext.fromBridge(contextMap)

            return NexiEditCardAliasEvent(context, alias, paymentCardId.toLong())
        }
    }
}
