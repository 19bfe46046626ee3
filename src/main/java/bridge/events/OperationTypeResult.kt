/*
 * Sends a ProgressState by its toString value under the key operationType.
 */
package bridge.events

class OperationTypeResult(val operation: ProgressState) : Payload {
    override fun toMap(): Map<String, Any?> {
        return mapOf(
            "operationType" to operation.toString(),
        )
    }

}
