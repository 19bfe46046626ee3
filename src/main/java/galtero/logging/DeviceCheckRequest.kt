/*
 * Groups a logger context, serial number and session id with a DoneResult and a ResponseCallback
 * in read-only properties, and has no methods.
 */
package galtero.logging

import app.bridge.ResponseCallback
import bridge.events.DoneResult
import com.almevik.galtero_bridge.galtero_logger.GalteroLoggerContext

class DeviceCheckRequest (
    val context: GalteroLoggerContext,
    val serialNumber: String,
    val sessionId: String,
    val data: DoneResult,
    val callback: ResponseCallback
){}
