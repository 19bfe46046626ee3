/*
 * Turns the request's from and to roles into strings and stores the dataLink byte array itself
 * under its key.
 */
package bridge.events

class SpeakerDataRequest(
    val hiSpeakerFrom: DeviceRole,
    val hiSpeakerTo: DeviceRole,
    val dataLink: ByteArray,
): Payload {

    override fun toMap(): Map<String, Any?> {
        return mapOf(
            "hiSpeakerFrom" to this.hiSpeakerFrom.toString(),
            "hiSpeakerTo" to this.hiSpeakerTo.toString(),
            "dataLink" to this.dataLink,
        )
    }
}
