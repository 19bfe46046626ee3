/*
 * Carries a logger context, serial number, session id and ResponseCallback, with no separate data
 * object.
 */
package galtero.logging

import app.bridge.ResponseCallback
import com.almevik.galtero_bridge.galtero_logger.GalteroLoggerContext

class PollRequest(
    val context: GalteroLoggerContext,
    val serialNumber: String,
    val sessionId: String,
    val callback: ResponseCallback
) {}
