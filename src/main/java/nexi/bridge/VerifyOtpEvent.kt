/*
 * Parses an OTP check request into a logging context and the otp string. parse throws unless the
 * input is a map with a map-valued context and a String otp. The value is not checked for length
 * or digits, so an empty string passes.
 */
package nexi.bridge

import com.almevik.galtero_bridge.galtero_logger.GalteroLoggerContext

class VerifyOtpEvent(
    val context: GalteroLoggerContext,
    val otp: String
) {
    companion object {
        val factory = Factory()
    }

    class Factory {
        fun parse(o: Any?): VerifyOtpEvent {
            o ?: throw Exception("NexiVerifyOtpEvent input map is invalid.")
            if (o !is Map<*, *>) throw Exception("NexiVerifyOtpEvent input map is invalid.")
            val c = o["context"]
            if (c == null || c !is Map<*, *>) throw Exception("Context is invalid.")
            val otp = o["otp"]
            if (otp == null || otp !is String) throw Exception("otp is not valid")

            val context = GalteroLoggerContext.fromBridge(c)
            return VerifyOtpEvent(context = context, otp = otp.toString())
        }
    }
}
