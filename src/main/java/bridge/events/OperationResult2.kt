package bridge.events

/**
 * The operation is sent as its toString() text under the key "operationType".
 */
class OperationResult2(val operation: ProgressState) : Payload {
    override fun toMap(): Map<String, Any?> {
        return mapOf(
            "operationType" to operation.toString(),
        )
    }

}
