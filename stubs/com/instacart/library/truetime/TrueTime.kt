// Stand-in for TrueTime (an NTP clock library, not served), as security/NexiAuthenticator calls it:
// initialising it fails, as it does offline, and the caller then sends no time.
package com.instacart.library.truetime

import java.util.Date

class TrueTime {
    fun withNtpHost(ntpHost: String) = this
    fun withConnectionTimeout(timeoutMillis: Int) = this
    fun initialize(): Unit = throw java.io.IOException("no NTP server is reached")

    companion object {
        fun build() = TrueTime()
        fun now(): Date = throw IllegalStateException("TrueTime was not initialised")
    }
}
