// TEMPORARY stand-in for the authenticator SDK names that security/NexiAuthenticator uses (E1.e_2 client,
// E1.c_2 account), so the wallet's networking part compiles before the authenticator part
// (auth/account) is in the build. The wallet part 2 points these names at auth.account and deletes this file.
package E1

import android.content.Context

class c_2(val id: String)

class e_2(context: Context, firebaseToken: () -> String) {
    fun c(seed: String, baseUrl: String, nonce: String, pin: String): c_2 = throw UnsupportedOperationException("authenticator not in the build yet")
    fun b(accountId: String, pin: String, params: java.util.Hashtable<String, String>): String = throw UnsupportedOperationException("authenticator not in the build yet")
    fun a(accountId: String): Unit = throw UnsupportedOperationException("authenticator not in the build yet")
}
