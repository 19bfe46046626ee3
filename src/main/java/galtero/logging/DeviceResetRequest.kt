/*
 * Bundles a MessageInfo with its logger context, serial number, session id and ResponseCallback in
 * read-only properties, with no behavior.
 */
package galtero.logging

import app.bridge.ResponseCallback
import bridge.events.MessageInfo
import com.almevik.galtero_bridge.galtero_logger.GalteroLoggerContext

class DeviceResetRequest(
    val context: GalteroLoggerContext,
    val serialNumber: String,
    val sessionId: String,
    val data: MessageInfo,
    val callback: ResponseCallback
){}
