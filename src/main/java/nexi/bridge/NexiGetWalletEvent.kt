/*
 * Turns an untyped bridge map into a request for one wallet by id; parse throws if the map, the
 * context or the id is missing or mistyped.
 */
package nexi.bridge

import com.almevik.galtero_bridge.galtero_logger.GalteroLoggerContext

class NexiGetWalletEvent(
    val context: GalteroLoggerContext,
    val walletId: Long,
) {
    companion object {
        fun parse(input: Any?): NexiGetWalletEvent {
            (input as? Map<*, *>) ?: throw Exception("NexiGetWalletEvent input map is invalid.")
            val contextMap = input["context"] as? Map<String, Any> ?: throw Exception("Context is invalid.")
            // Same key that ePurseToMap fills from ePurseId; any Number is accepted and narrowed
            // with toLong.
            val walletId = input["walletId"] as? Number ?: throw Exception("walletId is invalid.")
            val context = GalteroLoggerContext.fromBridge(contextMap)

            return NexiGetWalletEvent(context, walletId.toLong())
        }
    }
}
