/*
 * Bundles a StatusCreditReply with the logger context, serial number, session id and
 * ResponseCallback, and holds data only, with no methods.
 */
package galtero.logging

import app.bridge.ResponseCallback
import bridge.events.StatusCreditReply
import com.almevik.galtero_bridge.galtero_logger.GalteroLoggerContext

class DeviceInfoRequest(
    val context: GalteroLoggerContext,
    val serialNumber: String,
    val sessionId: String,
    val data: StatusCreditReply,
    val callback: ResponseCallback
){}
