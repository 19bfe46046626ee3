package com.almevik.galtero_bridge.galtero_logger

import java.io.Serializable

/**
 * Handle of one span, passed between Dart and the native side. Minimal version written for the
 * machine channel (issue 9); the logger issue (3) owns it.
 */
class GalteroLoggerContext(val spanId: String) : Serializable {

    fun toBridge(): Map<String, Any> = mapOf("spanId" to spanId)

    companion object {
        fun fromBridge(input: Map<*, *>): GalteroLoggerContext {
            val spanId = input["spanId"]
            if (spanId == null || spanId !is String) {
                throw Exception("spanId is not valid")
            }
            return GalteroLoggerContext(spanId)
        }
    }
}
