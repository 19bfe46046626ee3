package app.bridge

import com.almevik.galtero_bridge.galtero_logger.GalteroLoggerContext
import galtero.logging.ErrorResponse

/**
 * Completes a machine request with Dart's answer: the answer's data, or its error.
 */
fun interface ResponseCallback {
    /**
     * Declared to throw Exception, so Java callers must catch or declare it.
     */
    @Throws(Exception::class)
    fun onResponse(context: GalteroLoggerContext, data: Any?, error: ErrorResponse?): Any?
}
