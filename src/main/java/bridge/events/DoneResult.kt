/*
 * Serializes a single completion flag under the key done.
 */
package bridge.events

class DoneResult(val done: Boolean): Payload {
    override fun toMap(): Map<String, Any?> {
        return mapOf(
            "done" to done,
        )
    }
}
