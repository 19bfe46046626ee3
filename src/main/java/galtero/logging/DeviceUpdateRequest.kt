/*
 * Carries a SuccessResult plus the logger context, serial number, session id and ResponseCallback
 * in read-only properties set at construction.
 */
package galtero.logging

import app.bridge.ResponseCallback
import bridge.events.SuccessResult
import com.almevik.galtero_bridge.galtero_logger.GalteroLoggerContext

class DeviceUpdateRequest(
    val context: GalteroLoggerContext,
    val serialNumber: String,
    val sessionId: String,
    val data: SuccessResult,
    val callback: ResponseCallback
){}
