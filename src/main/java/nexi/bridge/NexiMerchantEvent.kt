/*
 * Turns an untyped bridge map into a merchant request; unlike the create-wallet request,
 * merchantId here must arrive as a String, and parse throws if it or the context is missing.
 */
package nexi.bridge

import com.almevik.galtero_bridge.galtero_logger.GalteroLoggerContext

class NexiMerchantEvent(
    val context: GalteroLoggerContext,
    val merchantId: String,
) {
    companion object {

        fun parse(input: Any?): NexiMerchantEvent {
            (input as? Map<*, *>) ?: throw Exception("NexiEditCardAliasEvent input map is invalid.")
            val contextMap = input["context"] as? Map<String, Any> ?: throw Exception("Context is invalid.")
            val merchantId = input["merchantId"] as? String ?: throw Exception("merchantId is not valid")
            val context = GalteroLoggerContext.fromBridge(contextMap)

            return NexiMerchantEvent(context, merchantId)
        }
    }
}
