/*
 * Holds a DiscountResult plus the logger context, serial number, session id and ResponseCallback,
 * each fixed when the object is built.
 */
package galtero.logging

import app.bridge.ResponseCallback
import bridge.events.DiscountResult
import com.almevik.galtero_bridge.galtero_logger.GalteroLoggerContext

class DevicePaymentRequest(
    val context: GalteroLoggerContext,
    val serialNumber: String,
    val sessionId: String,
    val data: DiscountResult,
    val callback: ResponseCallback
){}
