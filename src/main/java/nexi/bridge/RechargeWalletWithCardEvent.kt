/*
 * Builds a top-up request from an untyped map. context, viewId, walletId, amount and paymentCardId
 * are checked in that order, and the first failure throws an Exception. The event is constructed
 * only after all checks pass, with the logging context built last.
 */
package nexi.bridge

import com.almevik.galtero_bridge.galtero_logger.GalteroLoggerContext

class RechargeWalletWithCardEvent(
    val context: GalteroLoggerContext,
    val viewId: Int,
    val walletId: Long,
    val amount: Int,
    val paymentCardId: Long
) {
    companion object {
        val factory = Factory()
    }

    class Factory {
        /**
         * Both ids may arrive as Int or Long and are widened to Long.
         */
        fun parse(o: Any?): RechargeWalletWithCardEvent {
            o ?: throw Exception("NexiRechargeWalletWithCardEvent input map is invalid.")
            if (o !is Map<*, *>) throw Exception("NexiRechargeWalletWithCardEvent input map is invalid.")

            val c = o["context"]
            if (c == null || c !is Map<*, *>) throw Exception("context is not valid")
            val viewId = o["viewId"]
            if (viewId == null || viewId !is Int) throw Exception("viewId is invalid.")

            val walletId = o["walletId"]
            if (walletId == null || walletId !is Number) throw Exception("walletId is not valid")
            // amount must be a boxed Int, so 1500 passes but 1500L or 15.0 is rejected. By
            // contrast, walletId and paymentCardId take any Number.
            val amount = o["amount"]
            if (amount == null || amount !is Int) throw Exception("amount is not valid")
            val paymentCardId = o["paymentCardId"]
            if (paymentCardId == null || paymentCardId !is Number) throw Exception("paymentCardId is not valid")

            val context = GalteroLoggerContext.fromBridge(c)
            return RechargeWalletWithCardEvent(
                context = context,
                viewId = viewId.toInt(),
                walletId = walletId.toLong(),
                amount = amount.toInt(),
                paymentCardId = paymentCardId.toLong()
            )
        }
    }
}
