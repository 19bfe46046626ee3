package app.bridge

import com.almevik.galtero_bridge.galtero_logger.GalteroLoggerContext
import galtero.logging.ErrorResponse

/**
 * Tells that the handling of a packet ended, with no error or with the one that ended it.
 */
fun interface ResultCallback {
    /**
     * A null error means the packet was handled with no failure.
     */
    fun onComplete(context: GalteroLoggerContext, error: ErrorResponse?): Any?
}
