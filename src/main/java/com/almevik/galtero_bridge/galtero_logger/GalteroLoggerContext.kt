package com.almevik.galtero_bridge.galtero_logger

import java.io.Serializable

/**
 * Identifies one span of the logger; Dart holds it as the map that toBridge gives.
 */
class GalteroLoggerContext(val spanId: String) : Serializable {
    fun toBridge(): Map<String, Any> = mapOf("spanId" to spanId)

    companion object {
        fun fromBridge(map: Map<*, *>): GalteroLoggerContext {
            val spanId = map["spanId"]
            // A missing or non-string spanId throws, so a malformed Dart map never yields a
            // context.
            if (spanId == null || spanId !is String) throw Exception("spanId is not valid")
            return GalteroLoggerContext(spanId)
        }
    }
}
