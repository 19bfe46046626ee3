// Stand-in for TrueTime (an NTP clock library, not served), as security/NexiAuthenticator calls it:
// initialising it fails, as it does offline, and the caller then sends no time.
package h6

import java.util.Date

class e_2 {
    fun l(ntpHost: String) = this
    fun k(timeoutMillis: Int) = this
    fun e(): Unit = throw java.io.IOException("no NTP server is reached")

    companion object {
        fun c() = e_2()
        fun h(): Date = throw IllegalStateException("TrueTime was not initialised")
    }
}
