// TEMPORARY stand-in for the authenticator SDK's PIN changer (Q1.d_2) that security/NexiAuthenticator uses,
// until the authenticator part is in the build; the wallet part 2 points the name at it and deletes this file.
package Q1

import android.content.Context

class d_2(context: Context) {
    fun m(accountId: String, oldPin: String, newPin: String): Unit = throw UnsupportedOperationException("authenticator not in the build yet")
}
