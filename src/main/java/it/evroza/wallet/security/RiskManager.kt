package it.evroza.wallet.security

import android.content.Context

import com.ca.mobile.riskminder.RMError
import com.ca.mobile.riskminder.f_2
import com.ca.mobile.riskminder.g_2
import com.ca.mobile.riskminder.h_2

object RiskManager {
    var deviceId: String = ""
    var riskIt: String = ""

    fun obtainDeviceDNA(context: Context) {
        // The callback may run after this returns. Until then, riskIt keeps its previous value, ""
        // at first.
        g_2.h(context, f_2.a_2.DEFAULT)
            .a(object : h_2 {
                override fun onResponse(response: String?, error: RMError?) {
                    // A null response, which includes the error case, is stored as "".
                    riskIt = response ?: ""
                }

                fun getRMDeviceId() = deviceId

                fun storeRMDeviceId(id: String?) {
                    deviceId = id ?: ""
                }

                fun deleteRMDeviceId() {
                    deviceId = ""
                }
            })
    }
}
