/*
 * Ties an ErrorResponse to a logger context, a device serial number and a session id.
 */
package galtero.logging

import com.almevik.galtero_bridge.galtero_logger.GalteroLoggerContext

class ErrorReport(
    val context: GalteroLoggerContext,
    val serialNumber: String,
    val sessionId: String,
    val error: ErrorResponse
) {}
