/*
 * Wraps a RechargeResult with its logger context, serial number, session id and ResponseCallback
 * as read-only values set by the constructor.
 */
package galtero.logging

import app.bridge.ResponseCallback
import bridge.events.RechargeResult
import com.almevik.galtero_bridge.galtero_logger.GalteroLoggerContext

class DeviceEventRequest(
    val context: GalteroLoggerContext,
    val serialNumber: String,
    val sessionId: String,
    val data: RechargeResult,
    val callback: ResponseCallback
){}
