/*
 * Parses a bridge map into an UploadConfig holding a protocol string and a URL string, both
 * required.
 */
package bridge.params

class UploadConfig(
    val uploadProtocol: String,
    val uploadUrl: String
) {
    companion object UploadConfigParser {
        fun parse(data: Any?): UploadConfig {
            if(data == null || data !is Map<*, *>) throw Exception("Input is empty")

            val params = data as Map<String, Any>

            // A missing key gives null and the message below, but a non-string value throws
            // ClassCastException first.
            val uploadProtocol = params["uploadProtocol"] as String?
            if (uploadProtocol == null) throw Exception("uploadProtocol is empty")

            val uploadUrl = params["uploadUrl"] as String?
            if (uploadUrl == null) throw Exception("uploadUrl is empty")

            // Neither value's content is validated, so empty strings pass.
            return UploadConfig(uploadProtocol, uploadUrl)

        }
    }
}
