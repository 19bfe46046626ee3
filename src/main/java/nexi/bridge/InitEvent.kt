/*
 * Parses the setup request into a context plus env and appId strings, which are kept private and
 * read through getters. parse rejects a null or non-map input, a non-map context, and any env or
 * appId that is not a String; an empty string still passes.
 */
package nexi.bridge

import com.almevik.galtero_bridge.galtero_logger.GalteroLoggerContext

class InitEvent(
    private val context: GalteroLoggerContext,
    private val env: String,
    private val appId: String
) {
    companion object {
        val factory = Factory()
    }

    class Factory {
        fun parse(o: Any?): InitEvent {
            o ?: throw Exception("NexiInitEvent input map is invalid.")
            if (o !is Map<*, *>) throw Exception("NexiInitEvent input map is invalid.")
            val c = o["context"]
            if (c == null || c !is Map<*, *>) throw Exception("Context is invalid.")
            val env = o["env"]
            if (env == null || env !is String) throw Exception("env is invalid.")
            val appId = o["appId"]
            if (appId == null || appId !is String) throw Exception("apPId is invalid.")

            val context = GalteroLoggerContext.fromBridge(c)
            return InitEvent(
                context = context, env = env, appId = appId
            )
        }
    }

    /**
     * The getters are the only way to read the private fields once parse has built the event.
     */
    fun getContext(): GalteroLoggerContext = context

    fun getEnv(): String = env

    fun getAppId(): String =appId
}
