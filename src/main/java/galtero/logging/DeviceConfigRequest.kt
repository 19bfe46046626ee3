/*
 * Carries a StatusCreditResult together with the logger context, serial number, session id and
 * ResponseCallback, and every property is a read-only val.
 */
package galtero.logging

import app.bridge.ResponseCallback
import bridge.events.StatusCreditResult
import com.almevik.galtero_bridge.galtero_logger.GalteroLoggerContext

class DeviceConfigRequest (
    val context: GalteroLoggerContext,
    val serialNumber: String,
    val sessionId: String,
    val data: StatusCreditResult,
    val callback: ResponseCallback
){}
