/*
 * Parses a bridge map into a UserIdentity whose userId is optional.
 */
package bridge.params

class UserIdentity(
    val userId: String?
) {
    companion object UserIdentityParser {
        fun parse(data: Any?): UserIdentity {
            if (data == null || data !is Map<*, *>) throw Exception("Input is empty")

            val params = data as Map<String, Any>

            // A missing key yields a null id; a non-string value throws ClassCastException.
            val userId = params["userId"] as String?

            return UserIdentity(userId)

        }
    }
}
