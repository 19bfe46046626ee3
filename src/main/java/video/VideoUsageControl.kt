/*
 * Wraps an atomic usage counter that can be read, or reset to zero with a debug log.
 */
package video

import androidx.camera.core.Logger
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicInteger

class VideoUsageControl(val executor: Executor) {

    @JvmField
    val usageCount = AtomicInteger(0)

    fun getUsageCount(): Int {
        return usageCount.get()
    }

    fun resetUsage() {
        usageCount.set(0)
        Logger.d(TAG, "resetDirectly: mVideoUsage reset!")
    }

    companion object {
        private const val TAG = "VideoUsageControl"
    }
}
