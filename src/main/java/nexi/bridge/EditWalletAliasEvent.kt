/*
 * Has the same validate-then-build shape as the card-alias request, but is keyed by walletId.
 * parse requires a map whose context is itself a map, viewId an Int, and walletId and
 * transactionId any Number, throwing at the first key that fails.
 */
package nexi.bridge

import com.almevik.galtero_bridge.galtero_logger.GalteroLoggerContext

class EditWalletAliasEvent(
    val context: GalteroLoggerContext,
    val viewId: Int,
    val walletId: Long,
    val transactionId: Long
){
    companion object {
        val factory = Factory()
    }

    class Factory {
        fun parse(o: Any?): EditWalletAliasEvent {
            o ?: throw Exception("NexiEditCardAliasEvent input map is invalid.")
            if (o !is Map<*, *>) throw Exception("NexiEditCardAliasEvent input map is invalid.")
            val c = o["context"]
            if (c == null || c !is Map<*, *>) throw Exception("Context is invalid.")
            val viewId = o["viewId"]
            if (viewId == null || viewId !is Int) throw Exception("viewId is not valid")
            // Number lets the map carry an Int or a Long; both end up as Long, so 7 becomes 7L.
            val walletId = o["walletId"]
            if (walletId == null || walletId !is Number) throw Exception("walletId is not valid")
            val transactionId = o["transactionId"]
            if (transactionId == null || transactionId !is Number) throw Exception("transactionId is not valid")

            val context = GalteroLoggerContext.fromBridge(c)
            return EditWalletAliasEvent(
                context = context,
                viewId = viewId.toInt(),
                walletId = walletId.toLong(),
                transactionId = transactionId.toLong()
            )
        }
    }
}
