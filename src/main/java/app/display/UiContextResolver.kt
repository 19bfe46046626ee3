/*
 * Walks down a chain of context wrappers to find the Activity or InputMethodService that the given
 * context ultimately wraps.
 */
package app.display

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.inputmethodservice.InputMethodService

object UiContextResolver {
    // Unwraps context wrappers until an Activity or InputMethodService is reached.
    fun findUiContext(context: Context): Context {
        var current = context
        while (current is ContextWrapper) {
            when (current) {
                is Activity -> return current
                is InputMethodService -> return current
            }
            // A null base context ends the walk by returning the current wrapper, which is then
            // neither kind.
            current = current.baseContext ?: return current
        }
        // Reached once the chain ends in a context that is not a wrapper, including when the input
        // itself is not one.
        throw IllegalArgumentException("Context $context is not a UiContext")
    }
}
