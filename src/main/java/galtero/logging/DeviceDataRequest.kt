/*
 * Holds a SpeakerDataReply alongside the logger context, serial number, session id and
 * ResponseCallback, all fixed at construction.
 */
package galtero.logging

import app.bridge.ResponseCallback
import bridge.events.SpeakerDataReply
import com.almevik.galtero_bridge.galtero_logger.GalteroLoggerContext

class DeviceDataRequest (
    val context: GalteroLoggerContext,
    val serialNumber: String,
    val sessionId: String,
    val data: SpeakerDataReply,
    val callback: ResponseCallback
) {}
