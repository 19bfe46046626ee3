/*
 * Parses a typed nullable map into a TaskAttributes holding a task id and an attribute map; both
 * entries are required, and a missing or mistyped one throws.
 */
package bridge.params

class TaskAttributes(
    val taskId: String,
    val attributes: Map<String, Any>,
) {
    companion object TaskAttributesParser {
        fun parse(data: Map<String, Any?>?): TaskAttributes {
            if(data == null) throw Exception("Input is empty")

            val taskId = data["taskId"]
            if (taskId == null || taskId !is String) throw Exception("TaskID is not valid")

            val jsonAttributes = data["attributes"]
            // An empty map is accepted.
            if (jsonAttributes == null || jsonAttributes !is Map<*, *>) throw Exception("Attributes is not valid")

            // The cast is unchecked: keys are not verified to be strings, and values are not
            // verified to be non-null.
            return TaskAttributes(taskId, jsonAttributes as Map<String, Any>)

        }
    }
}
