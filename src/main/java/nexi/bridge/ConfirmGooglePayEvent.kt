/*
 * Turns an untyped map into a typed request carrying a logging context, two view ids, a display
 * name and a transaction id. Callers reach parse through the shared factory. parse checks each key
 * in turn and throws a plain Exception at the first missing or mistyped one. Only after every
 * check passes does it build the context and the event.
 */
package nexi.bridge

import com.almevik.galtero_bridge.galtero_logger.GalteroLoggerContext

class ConfirmGooglePayEvent(
    val context: GalteroLoggerContext,
    val viewId: Int,
    val googlePayButtonViewId: Int,
    val googlePayDisplayName: String,
    val transactionId: Long
) {
    companion object {
        val factory = Factory()
    }

    class Factory {
        /**
         * viewId and googlePayButtonViewId must be boxed Ints, so a Long such as 5L is rejected.
         * transactionId accepts any Number, and a Double 12.9 becomes 12 through toLong.
         */
        fun parse(o: Any?): ConfirmGooglePayEvent {
            o ?: throw Exception("NexiRechargeWalletWithCardEvent input map is invalid.")
            if (o !is Map<*, *>) throw Exception("NexiRechargeWalletWithCardEvent input map is invalid.")

            val c = o["context"]
            if (c == null || c !is Map<*, *>) throw Exception("context is not valid")
            val viewId = o["viewId"]
            if (viewId == null || viewId !is Int) throw Exception("viewId is invalid.")

            val googlePayButtonViewId = o["googlePayButtonViewId"]
            if (googlePayButtonViewId == null || googlePayButtonViewId !is Int) throw Exception("googlePayButtonViewId is not valid")

            val googlePayDisplayName = o["googlePayDisplayName"]
            if (googlePayDisplayName == null || googlePayDisplayName !is String) throw Exception("googlePayDisplayName is not valid")

            val transactionId = o["transactionId"]
            if (transactionId == null || transactionId !is Number) throw Exception("transactionId is not valid")


            val context = GalteroLoggerContext.fromBridge(c)
            return ConfirmGooglePayEvent(
                context = context,
                viewId = viewId.toInt(),
                googlePayButtonViewId = googlePayButtonViewId.toInt(),
                googlePayDisplayName = googlePayDisplayName.toString(),
                transactionId = transactionId.toLong()
            )
        }
    }
}
