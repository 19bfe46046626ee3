/*
 * Holds the outgoing result of an enrollment check. toBridge flattens the three flags and the
 * nested context.toBridge() map into one HashMap, whose key order is not fixed.
 */
package nexi.bridge

import app.bridge.BridgeSerializable
import com.almevik.galtero_bridge.galtero_logger.GalteroLoggerContext

class EnrollmentStatusEvent (
    val context: GalteroLoggerContext,
    private val isEnrolled: Boolean,
    private val isAuthenticated: Boolean,
    private val isInitialized: Boolean,
): BridgeSerializable{
    override fun toBridge(): Map<String, Any> = hashMapOf("context" to context.toBridge(), "isEnrolled" to isEnrolled, "isAuthenticated" to isAuthenticated, "isInitialized" to isInitialized)
}
