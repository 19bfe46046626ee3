/*
 * Wraps a SpeakerDataNotice with its logger context, serial number, session id and
 * ResponseCallback, and declares no body, so it only stores values.
 */
package galtero.logging

import app.bridge.ResponseCallback
import bridge.events.SpeakerDataNotice
import com.almevik.galtero_bridge.galtero_logger.GalteroLoggerContext

class DeviceStatusRequest (
    val context: GalteroLoggerContext,
    val serialNumber: String,
    val sessionId: String,
    val data: SpeakerDataNotice,
    val callback: ResponseCallback
)
