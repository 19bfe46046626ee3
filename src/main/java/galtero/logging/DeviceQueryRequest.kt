/*
 * Carries a SpeakerDataRequest together with the logger context, serial number, session id and
 * ResponseCallback, and its empty body means it only stores them.
 */
package galtero.logging

import app.bridge.ResponseCallback
import bridge.events.SpeakerDataRequest
import com.almevik.galtero_bridge.galtero_logger.GalteroLoggerContext

class DeviceQueryRequest(
    val context: GalteroLoggerContext,
    val serialNumber: String,
    val sessionId: String,
    val data: SpeakerDataRequest,
    val callback: ResponseCallback
){

}
