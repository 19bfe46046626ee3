/*
 * Models an error as three required strings (traceId, status, message) plus optional data and
 * stack trace. parse builds one from an untyped map and throws on bad input, and toMap writes the
 * same keys back, so a valid map round-trips.
 */
package galtero.logging

class ErrorResponse(
    val traceId: String,
    val status: String,
    val message: String,
    val data: Any?,
    val stackTrace: String?
) {
    /**
     * Builds a new HashMap on each call, so callers may add entries without affecting this object.
     */
    fun toMap(): MutableMap<String, Any> {
        val result: MutableMap<String, Any> = HashMap()
        result["status"] = status
        result["message"] = message
        result["traceId"] = traceId
        // A null data or stackTrace leaves its key out, so the map never holds null values, as its
        // Any value type requires.
        if (this.data != null ) result["data"] = data
        if (this.stackTrace != null ) result["stackTrace"] = stackTrace
        return result
    }


    companion object FACTORY {
        /**
         * Checks traceId, status and message in that order and throws at the first one that is
         * missing or not a String. For example, traceId "t1", status "E" and message "m" give an
         * ErrorResponse whose toMap has just those three keys. A stackTrace that is present but
         * not a String makes the cast throw.
         */
        @Throws(Exception::class)
        fun parse(message: Any?): ErrorResponse {
            var traceId : String
            var type : String
            var errorMessage : String
            var data : Any?
            var stackTrace: String?

            if( message == null || message !is Map<*, *>) {
                // Also reached when the input is any value that is not a Map.
                throw Exception("GalteroError input map is null")
            } else {

                // Validating traceId
                if( message["traceId"] is String ) {
                    traceId = message["traceId"] as String
                } else {
                    throw Exception("traceId is not valid")
                }

                // Validating status
                if( message["status"] is String ) {
                    type = message["status"] as String
                } else {
                    throw Exception("status is not valid")
                }

                // Validating message
                if(message["message"] is String){
                    errorMessage = message["message"] as String
                } else {
                    throw Exception("message is not valid")
                }

                // Optional data
                data = message["data"]

                // Optional stackTrace
                stackTrace = message["stackTrace"] as String?

            }

            return ErrorResponse(traceId, type, errorMessage, data, stackTrace)
        }
    }
}
