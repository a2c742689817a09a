/*
 * Wraps a ViewModel-building lambda as a ViewModelProvider.Factory, so hand-built ViewModels can
 * go through a ViewModelProvider.
 */
package com.weldalia.authentication.di

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

internal class ActivityViewModelFactory(
    private val viewModelInitializer: () -> ViewModel
) : ViewModelProvider.Factory {

    /**
     * modelClass is ignored, and because T is erased the cast cannot fail here; any mismatch
     * surfaces where the caller uses the result.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        viewModelInitializer.invoke() as T
}
