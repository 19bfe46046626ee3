/*
 * Parses a request to forward raw bytes between two device roles. It reads the logging context, a
 * Long serial number, sender and receiver roles given as enum constant names, the byte payload and
 * an optional callback id. Each required field throws a plain Exception when it is missing or has
 * the wrong type.
 */
package bridge.events

import com.almevik.galtero_bridge.galtero_logger.GalteroLoggerContext

class SendToMachineEvent(
    val context: GalteroLoggerContext,
    val serialNumber: Long,
    val hiSpeakerFrom: DeviceRole,
    val hiSpeakerTo: DeviceRole,
    val dataLink: ByteArray,
    val callbackId: String?,
) {

    companion object Factory {

        fun parse(input: Any?): SendToMachineEvent {
            if (input == null || input !is Map<*, *>) {
                throw Exception("SendToMachineEvent input map is null")
            }
            val context = input["context"]
            if (context == null || context !is Map<*, *>) {
                throw Exception("Context is null")
            }
            val contextData = GalteroLoggerContext.fromBridge(context)

            val serialNumber = input["serialNumber"]
            if (serialNumber == null || serialNumber !is Long) {
                throw Exception("Serial number is not valid")
            }

            val hiSpeakerFrom = input["hiSpeakerFrom"]
            if (hiSpeakerFrom == null || hiSpeakerFrom !is String) {
                throw Exception("hiSpeakerFrom is not valid")
            }
            // DeviceRole.valueOf needs an exact, case-sensitive constant name, and any other
            // string throws IllegalArgumentException rather than the plain Exception used above.
            val speakerFrom = DeviceRole.valueOf(hiSpeakerFrom)

            val hiSpeakerTo = input["hiSpeakerTo"]
            if (hiSpeakerTo == null || hiSpeakerTo !is String) {
                throw Exception("hiSpeakerTo is not valid")
            }
            val speakerTo = DeviceRole.valueOf(hiSpeakerTo)

            // The payload must arrive as a ByteArray, so a list of numbers is rejected.
            val dataLink = input["dataLink"]
            if (dataLink == null || dataLink !is ByteArray) {
                throw Exception("dataLink is not valid")
            }

            // A missing or null callbackId gives null, while a non-String value throws
            // ClassCastException.
            val callbackId = input["callbackId"] as String?

            return SendToMachineEvent(
                context = contextData,
                serialNumber = serialNumber,
                hiSpeakerFrom = speakerFrom,
                hiSpeakerTo = speakerTo,
                dataLink = dataLink,
                callbackId = callbackId,
            )
        }
    }

}
