/*
 * Pairs an EventType request code with a payload of any type, which may be null.
 */
package galtero.logging

class CodedPayload (
    val requestCode: EventType,
    val payload: Any?
) {}
