/*
 * Builds the ErrorResponse values returned for failed Nexi operations, each from the trace id of
 * the given logger context, a fixed or error-derived code and message, and a captured stack trace.
 */
package nexi.bridge

import android.util.Log
import galtero.logging.ErrorResponse
import com.almevik.galtero_bridge.galtero_logger.GalteroLogger
import com.almevik.galtero_bridge.galtero_logger.GalteroLoggerContext
import it.evroza.wallet.models.error.NexiError

/**
 * Each helper here needs GalteroLogger to return a trace id for the context; the !! throws
 * NullPointerException when it returns null.
 */
fun missingWebViewResult(loggerContext: GalteroLoggerContext): ErrorResponse {
    val traceId = GalteroLogger.getTraceId(loggerContext)
    // The Throwable is created only to capture the current call stack, so the trace starts inside
    // this helper and includes its callers.
    val stack = Log.getStackTraceString(Throwable())
    return ErrorResponse(traceId!!, "NEXI_WEB_VIEW_MISSING", "Missing NEXI web view", null, stack)
}

fun nexiErrorResult(loggerContext: GalteroLoggerContext, error: NexiError): ErrorResponse {
    val traceId = GalteroLogger.getTraceId(loggerContext)
    val stack = Log.getStackTraceString(Throwable())
    // The code is the NexiError constant name with a NEXI_ prefix, so a constant named FOO yields
    // NEXI_FOO.
    return ErrorResponse(traceId!!, "NEXI_" + error.name, error.description, null, stack)
}

fun cardNotFoundResult(loggerContext: GalteroLoggerContext): ErrorResponse {
    val traceId = GalteroLogger.getTraceId(loggerContext)
    val stack = Log.getStackTraceString(Throwable())
    return ErrorResponse(traceId!!, "NEXI_CARD_NOT_FOUND", "Payment card not found", null, stack)
}

fun transactionNotFoundResult(loggerContext: GalteroLoggerContext): ErrorResponse {
    val traceId = GalteroLogger.getTraceId(loggerContext)
    val stack = Log.getStackTraceString(Throwable())
    return ErrorResponse(traceId!!, "NEXI_TRANSACTION_NOT_FOUND", "Transaction not found", null, stack)
}
