/*
 * Turns a lambda that builds a ViewModel into a ViewModelProvider.Factory, deferring construction
 * until the provider asks for it.
 */
package com.weldalia.authentication.di

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

internal class LazyViewModelFactory(
    private val viewModelInitializer: () -> ViewModel
) : ViewModelProvider.Factory {

    /**
     * The requested class is never consulted; the unchecked cast trusts the lambda to return the
     * type the caller asked for.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        viewModelInitializer.invoke() as T
}
