/*
 * Common contract for event bodies that flatten themselves into string-keyed maps.
 */
package bridge.events

interface Payload {
    fun toMap(): Map<String, Any?>
}
