/*
 * Pairs a logger context with an ErrorResponse, without any serial number or session id.
 */
package galtero.logging

import com.almevik.galtero_bridge.galtero_logger.GalteroLoggerContext

class ErrorOnlyReport(
    val context: GalteroLoggerContext,
    val error: ErrorResponse
) {}
