/*
 * Holds a logger context, serial number, session id, an InvalidateResult and the ResponseCallback
 * in read-only properties, with no behavior of its own.
 */
package galtero.logging

import app.bridge.ResponseCallback
import bridge.events.InvalidateResult
import com.almevik.galtero_bridge.galtero_logger.GalteroLoggerContext

class DeviceCancelRequest(
    val context: GalteroLoggerContext,
    val serialNumber: String,
    val sessionId: String,
    val data: InvalidateResult,
    val callback: ResponseCallback
){}
