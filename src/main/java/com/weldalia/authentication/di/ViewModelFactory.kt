/*
 * Lets any zero-argument ViewModel builder serve as a ViewModelProvider.Factory.
 */
package com.weldalia.authentication.di

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

internal class ViewModelFactory(
    private val viewModelInitializer: () -> ViewModel
) : ViewModelProvider.Factory {

    /**
     * Ignores modelClass entirely, so one factory instance yields whatever its lambda builds,
     * whatever class is requested.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        viewModelInitializer.invoke() as T
}
