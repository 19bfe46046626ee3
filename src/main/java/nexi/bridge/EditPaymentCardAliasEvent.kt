/*
 * Validates an untyped map and builds an edit-card-alias request holding a logging context, a view
 * id and two long ids. parse checks keys in the order context, viewId, paymentCardId,
 * transactionId and stops with an Exception at the first bad one.
 */
package nexi.bridge

import com.almevik.galtero_bridge.galtero_logger.GalteroLoggerContext

class EditPaymentCardAliasEvent (
    val context: GalteroLoggerContext,
    val viewId: Int,
    val paymentCardId: Long,
    val transactionId: Long
){
    companion object {
        val factory = Factory()
    }

    class Factory {
        fun parse(o: Any?): EditPaymentCardAliasEvent {
            o ?: throw Exception("NexiEditCardAliasEvent input map is invalid.")
            if (o !is Map<*, *>) throw Exception("NexiEditCardAliasEvent input map is invalid.")
            val c = o["context"]
            if (c == null || c !is Map<*, *>) throw Exception("Context is invalid.")
            val viewId = o["viewId"]
            if (viewId == null || viewId !is Int) throw Exception("viewId is not valid")
            // Any Number is accepted here, so an Int 42 from the map becomes 42L; only viewId
            // demands an exact Int.
            val paymentCardId = o["paymentCardId"]
            if (paymentCardId == null || paymentCardId !is Number) throw Exception("paymentCardId is not valid")
            val transactionId = o["transactionId"]
            if (transactionId == null || transactionId !is Number) throw Exception("transactionId is not valid")

            // The context is built only after every field check has passed.
            val context = GalteroLoggerContext.fromBridge(c)
            return EditPaymentCardAliasEvent(
                context = context,
                paymentCardId = paymentCardId.toLong(),
                viewId = viewId.toInt(),
                transactionId = transactionId.toLong()
            )
        }
    }
}
