/*
 * Holds the logger context, serial number, session id and ResponseCallback and nothing else, all
 * set at construction.
 */
package galtero.logging

import app.bridge.ResponseCallback
import com.almevik.galtero_bridge.galtero_logger.GalteroLoggerContext

class ReleaseRequest(
    val context: GalteroLoggerContext,
    val serialNumber: String,
    val sessionId: String,
    val callback: ResponseCallback
) {}
