/*
 * Validates an untyped map and builds a wallet top-up request paid through a Google Pay button,
 * carrying the logging context, two view ids, a wallet id, an amount and a display name. parse
 * checks each key in declaration order and throws at the first missing or mistyped one, then
 * builds the context and the event.
 */
package nexi.bridge

import com.almevik.galtero_bridge.galtero_logger.GalteroLoggerContext

class RechargeWalletWithGooglePayEvent(
    val context: GalteroLoggerContext,
    val viewId: Int,
    val walletId: Long,
    val amount: Int,
    val googlePayButtonViewId: Int,
    val googlePayDisplayName: String
) {
    companion object {
        val factory = Factory()
    }

    class Factory {
        fun parse(o: Any?): RechargeWalletWithGooglePayEvent {
            o ?: throw Exception("NexiRechargeWalletWithCardEvent input map is invalid.")
            if (o !is Map<*, *>) throw Exception("NexiRechargeWalletWithCardEvent input map is invalid.")

            val c = o["context"]
            if (c == null || c !is Map<*, *>) throw Exception("context is not valid")

            val viewId = o["viewId"]
            if (viewId == null || viewId !is Int) throw Exception("viewId is invalid.")

            val walletId = o["walletId"]
            if (walletId == null || walletId !is Number) throw Exception("walletId is not valid")

            // Unlike walletId, amount and both view ids must be boxed Ints: 250 passes, 250L is
            // rejected.
            val amount = o["amount"]
            if (amount == null || amount !is Int) throw Exception("amount is not valid")

            val googlePayButtonViewId = o["googlePayButtonViewId"]
            if (googlePayButtonViewId == null || googlePayButtonViewId !is Int) throw Exception("googlePayButtonViewId is not valid")

            // Any String passes, including an empty one; non-string values such as a number are
            // rejected.
            val googlePayDisplayName = o["googlePayDisplayName"]
            if (googlePayDisplayName == null || googlePayDisplayName !is String) throw Exception("googlePayDisplayName is not valid")

            val context = GalteroLoggerContext.fromBridge(c)
            return RechargeWalletWithGooglePayEvent(
                context = context,
                viewId = viewId.toInt(),
                walletId = walletId.toLong(),
                amount = amount.toInt(),
                googlePayButtonViewId = googlePayButtonViewId.toInt(),
                googlePayDisplayName = googlePayDisplayName.toString()
            )
        }
    }
}
