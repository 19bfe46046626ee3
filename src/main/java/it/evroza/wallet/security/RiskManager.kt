/*
 * Collects a device signature through DeviceSignatureCollector and stores the response in riskIt.
 * Collection is asynchronous, so riskIt stays empty until onResponse runs, and a null response
 * leaves it empty.
 */
package it.evroza.wallet.security

import android.content.Context

import com.ca.mobile.riskminder.RMError
import com.ca.mobile.riskminder.DeviceCollector
import com.ca.mobile.riskminder.DeviceSignatureCollector
import com.ca.mobile.riskminder.ResponseListener

object RiskManager {
    var deviceId: String = ""
    var riskIt: String = ""

    fun obtainDeviceDNA(context: Context) {
        DeviceSignatureCollector.getInstance(context, DeviceCollector.CollectionMode.DEFAULT)
            .collect(object : ResponseListener {
                override fun onResponse(response: String?, error: RMError?) {
                    riskIt = response ?: ""
                }

                fun getRMDeviceId() = deviceId

                // A null id is stored as an empty string.
                fun storeRMDeviceId(id: String?) {
                    deviceId = id ?: ""
                }

                fun deleteRMDeviceId() {
                    deviceId = ""
                }
            })
    }
}
