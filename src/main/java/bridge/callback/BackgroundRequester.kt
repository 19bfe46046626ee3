/*
 * Contract for running work on a supplied Executor and delivering a BridgeResult through a
 * Callback.
 */
package bridge.callback

import android.content.Context
import java.util.concurrent.Executor

interface BackgroundRequester {
    fun runAsync(context: Context, executor: Executor, callback: Callback<BridgeResult>): Unit
    fun registerCallback(callback: Callback<BridgeResult>): Unit
}
