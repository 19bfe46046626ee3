/*
 * Parses a product selection request. It reads the logging context, a Long serial number, an Int
 * product id and an optional list of preselections, with each list element parsed by
 * PreselectionItem.
 */
package bridge.events

import com.almevik.galtero_bridge.galtero_logger.GalteroLoggerContext

class SendSelectionEvent(
    val context: GalteroLoggerContext,
    val serialNumber: Long,
    val productId: Int,
    val preselections: List<PreselectionItem>
) {
    companion object Factory {
        fun parse(input: Any?): SendSelectionEvent {
            if (input == null || input !is Map<*, *>) {
                throw Exception("SendSelectionEvent input map is null")
            }
            val context = input["context"]
            if (context == null || context !is Map<*, *>) {
                throw Exception("Context is null")
            }
            val contextData = GalteroLoggerContext.fromBridge(context)

            val serialNumber = input["serialNumber"]
            // The serial number must already be boxed as Long, so an Int such as 42 fails this
            // check.
            if (serialNumber == null || serialNumber !is Long) {
                throw Exception("Serial number is not valid")
            }

            val productId = input["productId"]
            if (productId == null || productId !is Int) {
                throw Exception("productId is not valid")
            }

            // A missing or non-list preselections entry yields an empty list rather than an error,
            // while any bad element inside a list aborts the whole parse.
            val preselectionsList = mutableListOf<PreselectionItem>()
            val preselections = input["preselections"]
            if (preselections != null && preselections is List<*>) {
                for (item in preselections) {
                    preselectionsList.add(PreselectionItem.parse(item))
                }
            }

            return SendSelectionEvent(
                context = contextData,
                serialNumber = serialNumber,
                productId = productId,
                preselections = preselectionsList)
        }
    }
}
