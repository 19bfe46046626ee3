/*
 * Contract for generating device ids, checking debugging for a set of environments, and reading
 * the current time as a Date or in milliseconds.
 */
package it.evroza.wallet.utils.system

import it.evroza.wallet.networking.env.BaseEnvironment
import java.util.Date

interface SystemUtils {

    fun randomDeviceId(): String

    fun shouldBeDebugging(onlyDebugOn: Set<BaseEnvironment> = emptySet()): Boolean

    fun getCurrentTime(): Date

    fun getCurrentTimeInMillis(): Long
}
