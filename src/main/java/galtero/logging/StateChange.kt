/*
 * Records a logger context, an enabled flag and an RxAndroidBle client State, whose client class
 * is imported here under the alias BleClient.
 */
package galtero.logging

import com.polidea.rxandroidble2.RxBleClient as BleClient
import com.almevik.galtero_bridge.galtero_logger.GalteroLoggerContext

class StateChange(
    val context: GalteroLoggerContext,
    val enabled: Boolean,
    val state: BleClient.State
) {}
