package bridge.events

import java.util.UUID

/**
 * How the BLE link to the machine is set up: the receive buffer size, the frame delimiters
 * (frames are delivered whole, up to the end delimiter), the GATT service and its write (rx) and
 * notify (tx) characteristics, whether notifications are enabled and whether writes wait for a
 * response.
 */
class BleConfig(
    val bufferSize: Int,
    val endDelimiter: Char,
    val startDelimiter: Char?,
    val serviceUuid: UUID,
    val rxUuid: UUID,
    val txUuid: UUID,
    val notify: Boolean,
    val writeWithResponse: Boolean,
)
