/*
 * Builds a connect request from a loosely typed map, checking that each required key holds exactly
 * the expected type and throwing a plain Exception that names the first bad key. The logging
 * context is converted first. Then the serial number, the key bytes and eight integer min and max
 * bounds are read. Only the technician code may be absent.
 */
package bridge.events

import com.almevik.galtero_bridge.galtero_logger.GalteroLoggerContext

class ConnectEvent(
    val context: GalteroLoggerContext,
    val serialNumber: Long,
    val technicianCode: String?,
    val hiAppKey: ByteArray,
    val gestoriServerMin: Int,
    val gestoriServerMax: Int,
    val transazioniServerMin: Int,
    val transazioniServerMax: Int,
    val newisServerMin: Int,
    val newisServerMax: Int,
    val hiProtoVersionMin: Int,
    val hiProtoVersionMax: Int,
) {

    companion object Factory {

        /**
         * Checks run in field order, so a map with several bad entries reports only the first one.
         * A serial number boxed as Int rather than Long, such as 42, is rejected rather than
         * widened.
         */
        fun parse(input: Any?): ConnectEvent {
            if (input == null || input !is Map<*, *>) {
                throw Exception("ConnectEvent input map is null")
            }
            val context = input["context"]
            if (context == null || context !is Map<*, *>) {
                throw Exception("Context is null")
            }
            // Conversion of the nested context map is delegated to GalteroLoggerContext.fromBridge
            // and runs before any other field is read.
            val contextData = GalteroLoggerContext.fromBridge(context)

            val serialNumber = input["serialNumber"]
            if (serialNumber == null || serialNumber !is Long) {
                throw Exception("Serial number is not valid")
            }

            val hiAppKey = input["hiAppKey"]
            if (hiAppKey == null || hiAppKey !is ByteArray) {
                throw Exception("hiAppKey is not valid")
            }

            // Each bound is only type checked and passed on as received; for example, min 5 and
            // max 3 both reach the constructor unchanged.
            val gestoriServerMin = input["gestoriServerMin"]
            if (gestoriServerMin == null || gestoriServerMin !is Int) {
                throw Exception("gestoriServerMin is not valid")
            }
            val gestoriServerMax = input["gestoriServerMax"]
            if (gestoriServerMax == null || gestoriServerMax !is Int) {
                throw Exception("gestoriServerMax is not valid")
            }
            val transazioniServerMin = input["transazioniServerMin"]
            if (transazioniServerMin == null || transazioniServerMin !is Int) {
                throw Exception("transazioniServerMin is not valid")
            }
            val transazioniServerMax = input["transazioniServerMax"]
            if (transazioniServerMax == null || transazioniServerMax !is Int) {
                throw Exception("transazioniServerMax is not valid")
            }
            val newisServerMin = input["newisServerMin"]
            if (newisServerMin == null || newisServerMin !is Int) {
                throw Exception("newisServerMin is not valid")
            }
            val newisServerMax = input["newisServerMax"]
            if (newisServerMax == null || newisServerMax !is Int) {
                throw Exception("newisServerMax is not valid")
            }
            val hiProtoVersionMin = input["hiProtoVersionMin"]
            if (hiProtoVersionMin == null || hiProtoVersionMin !is Int) {
                throw Exception("hiProtoVersionMin is not valid")
            }
            val hiProtoVersionMax = input["hiProtoVersionMax"]
            if (hiProtoVersionMax == null || hiProtoVersionMax !is Int) {
                throw Exception("hiProtoVersionMax is not valid")
            }

            // A missing or null entry gives null here, but a non-String value throws
            // ClassCastException instead of the plain Exception used above.
            val technicianCode = input["technicianCode"] as String?

            return ConnectEvent(
                context = contextData,
                serialNumber = serialNumber,
                technicianCode = technicianCode,
                hiAppKey = hiAppKey,
                gestoriServerMin = gestoriServerMin,
                gestoriServerMax = gestoriServerMax,
                transazioniServerMin = transazioniServerMin,
                transazioniServerMax = transazioniServerMax,
                newisServerMin = newisServerMin,
                newisServerMax = newisServerMax,
                hiProtoVersionMin = hiProtoVersionMin,
                hiProtoVersionMax = hiProtoVersionMax,
            )
        }
    }

}
