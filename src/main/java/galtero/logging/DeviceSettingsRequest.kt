/*
 * Holds a CreditUpdate alongside the logger context, serial number, session id and
 * ResponseCallback, all set once by the constructor.
 */
package galtero.logging

import app.bridge.ResponseCallback
import bridge.events.CreditUpdate
import com.almevik.galtero_bridge.galtero_logger.GalteroLoggerContext

class DeviceSettingsRequest (
    val context: GalteroLoggerContext,
    val serialNumber: String,
    val sessionId: String,
    val data: CreditUpdate,
    val callback: ResponseCallback
){}
