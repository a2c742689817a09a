/*
 * Adapts an activity into a () -> ViewModelStore function that reads the activity's store afresh
 * on every call rather than once at construction.
 */
package com.weldalia.trueidsdk.internal

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

internal class ViewModelStoreProvider(private val activity: ComponentActivity) : Function0<ViewModelStore> {

	override fun invoke(): ViewModelStore {
		return viewModelStore
	}

	private val viewModelStore: ViewModelStore
		get() {
			return activity.viewModelStore
		}
}
