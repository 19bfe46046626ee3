// TEMPORARY stand-in for the device-fingerprint collector names that security/RiskManager uses (g_2
// collector, f_2 mode, h_2 listener, RMError), until com/ca/mobile/riskminder is in the build; the wallet
// part 2 points RiskManager at DeviceSignatureCollector and deletes this file. It never answers, so
// riskIt stays "".
package com.ca.mobile.riskminder

import android.content.Context

class RMError : Exception()

class f_2 {
    enum class a_2 { DEFAULT }
}

interface h_2 {
    fun onResponse(response: String?, error: RMError?)
}

class g_2 {
    fun a(listener: h_2) {}

    companion object {
        fun h(context: Context, mode: f_2.a_2) = g_2()
    }
}
