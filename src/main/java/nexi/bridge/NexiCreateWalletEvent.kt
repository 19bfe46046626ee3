/*
 * Turns an untyped bridge map into a create-wallet request, reading the merchant id as any Number
 * and the currency by its enum name.
 */
package nexi.bridge

import com.almevik.galtero_bridge.galtero_logger.GalteroLoggerContext
import it.evroza.wallet.models.transactions.Currency

class NexiCreateWalletEvent(
    val context: GalteroLoggerContext,
    val merchantId: Long,
    val currency: Currency,
) {
    companion object {
        fun parse(input: Any?): NexiCreateWalletEvent {
            (input as? Map<*, *>) ?: throw Exception("NexiCreateWalletEvent input map is invalid.")
            val contextMap = input["context"] as? Map<String, Any> ?: throw Exception("Context is invalid.")
            // Any Number is accepted and narrowed by toLong below, so a Double 42.9 becomes 42.
            val merchantId = input["merchantId"] as? Number ?: throw Exception("MerchantId is invalid.")
            val currencyString = input["currency"] as? String ?: throw Exception("Currency is invalid.")
            // valueOf needs the exact constant name; any other string, including one that differs
            // only in case, gives UNKNOWN rather than failing the parse.
            val currency = try {
                Currency.valueOf(currencyString)
            } catch (e: IllegalArgumentException) {
                Currency.UNKNOWN
            }
            val context = GalteroLoggerContext.fromBridge(contextMap)

            return NexiCreateWalletEvent(context, merchantId.toLong(), currency)
        }
    }
}
