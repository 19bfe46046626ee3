/*
 * Writes tagged messages to Android's log and also acts as OkHttp's logging sink for HTTP traffic.
 * Each tag is written as the prefix, two underscores, then the tag. Output depends on the shared
 * system utilities' debugging check unless the caller forces it.
 */
package it.evroza.wallet.utils.log

import android.util.Log
import it.evroza.wallet.NexiWallet
import it.evroza.wallet.networking.NetworkManager
import it.evroza.wallet.networking.env.NexiEnvironment
import it.evroza.wallet.utils.TAG
import it.evroza.wallet.utils.prettyPrintJson
import okhttp3.logging.HttpLoggingInterceptor

internal object NexiLogger : HttpLoggingInterceptor.Logger {
    var prefix = ""

    fun log(
        tag: String,
        text: String?,
        @LogLevels level: Int = Log.DEBUG,
        force: Boolean = false,
    ) {
        // A message is written only when debugging is reported for integration or staging, or when
        // force is true. Otherwise it is dropped.
        if (NexiWallet.systemUtils.shouldBeDebugging(setOf(NexiEnvironment.Integration, NexiEnvironment.Staging)) || force) {
            when (level) {
                Log.ERROR -> Log.e(prefix + "__" + tag, text ?: "")
                Log.WARN -> Log.w(prefix + "__" + tag, text ?: "")
                Log.INFO -> Log.i(prefix + "__" + tag, text ?: "")
                Log.DEBUG -> Log.d(prefix + "__" + tag, text ?: "")
                Log.VERBOSE -> Log.v(prefix + "__" + tag, text ?: "")
                // A null text becomes an empty string at the other levels, and a level outside
                // these six writes nothing.
                Log.ASSERT -> Log.wtf(prefix + "__" + tag, text)
            }
        }
    }

    /**
     * Each line from the HTTP interceptor goes through prettyPrintJson and is logged at verbose
     * level under the network manager's tag.
     */
    override fun log(message: String) {
        log(NetworkManager.TAG, message.prettyPrintJson(), level = Log.VERBOSE)
    }
}
