/*
 * Lets a plain Kotlin lambda serve as a LiveData observer while keeping the lambda reachable
 * through FunctionAdapter, so an observer's identity follows the lambda it wraps rather than the
 * adapter object.
 */
package com.weldalia.authentication.presentation

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

/**
 * A custom [Observer] implementation that wraps a lambda function [function] and triggers it whenever the observed [Any] data changes.
 *
 * This adapter allows for a more concise way to observe [Any] changes using a lambda expression.
 */
internal class LiveDataObserverAdapter(private val function: (Any?) -> Unit) : Observer<Any?>, FunctionAdapter {

    /**
     * Called when the observed [Any] changes.
     *
     * This implementation simply invokes the lambda function [function] with the new [Any].
     *
     * @param t The new [Any].
     */
    override fun onChanged(t: Any?) {
        function(t)
    }

    /**
     * The lambda exposed here is what equals and hashCode compare, and other FunctionAdapter
     * observers expose their own lambda the same way.
     */
    override fun getFunctionDelegate(): Function<*> = function

    /**
     * Checks if this adapter is equal to another object.
     *
     * Any [Observer] that is also a [FunctionAdapter] is considered equal if it wraps the same function.
     *
     * @param other The object to compare against.
     * @return true if the object is such an observer with the same function, false otherwise.
     */
    override fun equals(other: Any?): Boolean {
        // Example: adapters a and b, both built from lambda f, are equal, and a also matches any
        // other observer that is a FunctionAdapter over f; an observer that is not a
        // FunctionAdapter is never equal.
        return if (other is Observer<*> && other is FunctionAdapter) {
            getFunctionDelegate() == other.getFunctionDelegate()
        } else {
            false
        }
    }

    /**
     * Returns the hash code for this adapter.
     *
     * The hash code is the same as the hash code of the lambda function.
     *
     * @return The hash code of this adapter.
     */
    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }
}
