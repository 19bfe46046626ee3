/*
 * Default implementation: each device id is a fresh random UUID, debugging is reported off for any
 * environment set, and time comes from the default Calendar.
 */
package it.evroza.wallet.utils.system

import it.evroza.wallet.networking.env.BaseEnvironment
import java.util.Calendar
import java.util.Date
import java.util.UUID

internal object WalletSystemUtils : SystemUtils {
    override fun randomDeviceId(): String = UUID.randomUUID().toString()

    override fun shouldBeDebugging(onlyDebugOn: Set<BaseEnvironment>): Boolean = false

    override fun getCurrentTime(): Date = Calendar.getInstance().time

    override fun getCurrentTimeInMillis(): Long = getCurrentTime().time
}
