/*
 * Assembles the outgoing envelope for a machine event: six fixed entries are always present, plus
 * machineEvent and params only when they are set.
 */
package bridge.events

import app.bridge.MapSerializable
import galtero.logging.EventType
import com.almevik.galtero_bridge.galtero_logger.GalteroLoggerContext

class MachineEventMessage(
    val context: GalteroLoggerContext,
    val event: EventType,
    val serialNumber: String,
    val seqId: Int,
    val sessionId: String,
    val callbackId: String,
    val machineEvent: MachineEventType?,
    val params: Payload?
):
    MapSerializable {

    override fun toMap(): Map<String, Any?> {
        // The serial number is converted with toLong, so a value such as "AB12" throws
        // NumberFormatException.
        val baseMap = mutableMapOf<String, Any?>(
            "context" to context.toBridge(),
            "event" to event.toString(),
            "serialNumber" to serialNumber.toLong(),
            "seqId" to seqId,
            "sessionId" to sessionId,
            "callbackId" to callbackId,
        );

        // Absent optional fields are left out rather than stored as null, so receivers must test
        // for the key.
        this.machineEvent?.let { baseMap.put("machineEvent", it.toString()) }
        this.params?.let { baseMap.put("params", it.toMap()) }
        return baseMap
    }
}
