/*
 * Serializes the reply's two roles through toString and places the dataLink array in the map by
 * reference.
 */
package bridge.events

class SpeakerDataReply(
    val hiSpeakerFrom: DeviceRole,
    val hiSpeakerTo: DeviceRole,
    val dataLink: ByteArray,
) : Payload {
    override fun toMap(): Map<String, Any?> {
        return mapOf(
            "hiSpeakerFrom" to this.hiSpeakerFrom.toString(),
            "hiSpeakerTo" to this.hiSpeakerTo.toString(),
            "dataLink" to this.dataLink,
        )
    }
}
