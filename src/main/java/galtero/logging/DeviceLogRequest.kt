/*
 * Pairs a CreditResult with its logger context, serial number, session id and ResponseCallback,
 * all stored as read-only properties.
 */
package galtero.logging

import app.bridge.ResponseCallback
import bridge.events.CreditResult
import com.almevik.galtero_bridge.galtero_logger.GalteroLoggerContext

class DeviceLogRequest (
    val context: GalteroLoggerContext,
    val serialNumber: String,
    val sessionId: String,
    val data: CreditResult,
    val callback: ResponseCallback
){}
