/*
 * Wraps a ViewModel-building lambda as a ViewModelProvider.Factory, which can be obtained by
 * invoking this object or by calling createViewModelFactory.
 */
package com.weldalia.trueidsdk.internal

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ViewModelFactoryProvider(
    private val viewModelInitializer: () -> ViewModel
) : () -> ViewModelProvider.Factory {

    fun createViewModelFactory(): ViewModelProvider.Factory {
        return ViewModelFactory(viewModelInitializer)
    }

    override fun invoke(): ViewModelProvider.Factory = createViewModelFactory()

    class ViewModelFactory(
        private val viewModelInitializer: () -> ViewModel
    ) : ViewModelProvider.Factory {
        // Ignores modelClass and runs the lambda on every create. The cast is unchecked because T
        // is erased.
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return viewModelInitializer() as T
        }
    }
}
