/*
 * Parses a card-removal request holding only a logging context and a card id. parse needs a map
 * with a map-valued context and a numeric paymentCardId, and throws otherwise.
 */
package nexi.bridge

import com.almevik.galtero_bridge.galtero_logger.GalteroLoggerContext

class RemovePaymentCardEvent(
    val context: GalteroLoggerContext,
    val paymentCardId: Long
) {
    companion object {
        val factory = Factory()
    }

    class Factory {
        fun parse(o: Any?): RemovePaymentCardEvent {
            o ?: throw Exception("NexiRemovePaymentCardEvent input map is invalid.")
            if (o !is Map<*, *>) throw Exception("NexiRemovePaymentCardEvent input map is invalid.")
            val c = o["context"]
            if (c == null || c !is Map<*, *>) throw Exception("Context is invalid.")
            // Any Number is widened with toLong, so an Int 9 becomes 9L and a Double 9.8 becomes
            // 9.
            val paymentCardId = o["paymentCardId"]
            if (paymentCardId == null || paymentCardId !is Number) throw Exception("paymentCardId is not valid")

            val context = GalteroLoggerContext.fromBridge(c)
            return RemovePaymentCardEvent(
                context = context,
                paymentCardId = paymentCardId.toLong()
            )
        }
    }
}
