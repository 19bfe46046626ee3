/*
 * Holds a Payload with its logger context, serial number, session id and ResponseCallback, all of
 * them read-only.
 */
package galtero.logging

import app.bridge.ResponseCallback
import bridge.events.Payload
import com.almevik.galtero_bridge.galtero_logger.GalteroLoggerContext

class DeviceTestRequest(
    val context: GalteroLoggerContext,
    val serialNumber: String,
    val sessionId: String,
    val data: Payload,
    val callback: ResponseCallback
){}
