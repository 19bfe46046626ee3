/*
 * Groups a logger context, serial number, session id and ResponseCallback as read-only properties,
 * with no data payload.
 */
package galtero.logging

import app.bridge.ResponseCallback
import com.almevik.galtero_bridge.galtero_logger.GalteroLoggerContext

class SessionCallbackRequest(
    val context: GalteroLoggerContext,
    val serialNumber: String,
    val sessionId: String,
    val callback: ResponseCallback
){}
