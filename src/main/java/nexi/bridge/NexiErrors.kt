package nexi.bridge

import galtero.logging.ErrorResponse
import com.almevik.galtero_bridge.galtero_logger.GalteroLogger
import com.almevik.galtero_bridge.galtero_logger.GalteroLoggerContext
import it.evroza.wallet.models.error.NexiError

/**
 * Every builder here asserts the trace id with !!, so a context without a trace id throws
 * NullPointerException instead of producing a response.
 */
fun missingWebViewResult(loggerContext: GalteroLoggerContext): ErrorResponse {
    val traceId = GalteroLogger.getTraceId(loggerContext)
    // toString on the StackTraceElement array gives the array's identity string, not the frames.
    val stack = Thread.currentThread().stackTrace.toString()
    return ErrorResponse(traceId!!, "NEXI_WEB_VIEW_MISSING", "Missing NEXI web view", stacktrace = stack)
}

fun nexiErrorResult(loggerContext: GalteroLoggerContext, error: NexiError): ErrorResponse {
    val traceId = GalteroLogger.getTraceId(loggerContext)
    val stack = Thread.currentThread().stackTrace.toString()
    // The code is the error's name with a NEXI_ prefix, so renaming a NexiError value changes the
    // code callers see.
    return ErrorResponse(traceId!!, "NEXI_" + error.name, error.description, stacktrace = stack)
}

fun cardNotFoundResult(loggerContext: GalteroLoggerContext): ErrorResponse {
    val traceId = GalteroLogger.getTraceId(loggerContext)
    val stack = Thread.currentThread().stackTrace.toString()
    return ErrorResponse(traceId!!, "NEXI_CARD_NOT_FOUND", "Payment card not found", stacktrace = stack)
}

fun transactionNotFoundResult(loggerContext: GalteroLoggerContext): ErrorResponse {
    val traceId = GalteroLogger.getTraceId(loggerContext)
    val stack = Thread.currentThread().stackTrace.toString()
    return ErrorResponse(traceId!!, "NEXI_TRANSACTION_NOT_FOUND", "Transaction not found", stacktrace = stack)
}
