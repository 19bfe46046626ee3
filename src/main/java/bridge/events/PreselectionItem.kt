/*
 * Parses one id and value pair from a map, throwing a plain Exception when the map or either
 * integer is missing or has the wrong type.
 */
package bridge.events

class PreselectionItem(
    val id: Int,
    val value: Int
) {
    companion object Factory {
        /**
         * SendSelectionEvent calls this for every list element, so one bad item aborts the whole
         * selection parse.
         */
        fun parse(input: Any?): PreselectionItem {
            if (input == null || input !is Map<*, *>) {
                throw Exception("PreselectionItem input map is null")
            }
            val id = input["id"]
            if (id == null || id !is Int) {
                throw Exception("id is not valid")
            }
            val value = input["value"]
            if (value == null || value !is Int) {
                throw Exception("value is not valid")
            }
            return PreselectionItem(
                id = id,
                value = value)
        }
    }
}
