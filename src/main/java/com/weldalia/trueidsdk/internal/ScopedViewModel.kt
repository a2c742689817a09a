/*
 * Gives ViewModels a main-thread coroutine scope with a SupervisorJob and its own exception
 * handler. The class is itself the CoroutineScope and delegates its context to the private scope,
 * so coroutines launched on it share that job and handler. Errors passed to onError are posted to
 * errorLiveData. Uncaught coroutine failures are either reported or rethrown, depending on the
 * debug flag.
 */
package com.weldalia.trueidsdk.internal

import androidx.lifecycle.ViewModel
import java.util.concurrent.CancellationException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren

internal open class ScopedViewModel : ViewModel(), CoroutineScope, CancellationCallback {

	/**
	 * A SupervisorJob stops one failing child from cancelling its siblings or the scope.
	 */
	private val job = SupervisorJob()
	private val scope = CoroutineScope(Dispatchers.Main + job + createExceptionHandler())

	public val errorLiveData = ObservableSingleEvent()

	override fun onCleared() {
		// Cancels the coroutines launched in this scope before the ViewModel finishes clearing.
		scope.coroutineContext.cancelChildren()
		super.onCleared()
	}

	override val coroutineContext: CoroutineContext
		get() = scope.coroutineContext

	override fun onCancelled(e: CancellationException) {
		// Nothing to do on cancellation.
	}

	override fun onError(t: Throwable) {
		errorLiveData.postValue(t)
	}

	private fun createExceptionHandler(): CoroutineExceptionHandler {
		return ScopedViewModelExceptionHandler(CoroutineExceptionHandler)
	}

	private class ScopedViewModelExceptionHandler(
		key: CoroutineExceptionHandler.Key,
	) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
		override fun handleException(context: CoroutineContext, exception: Throwable) {
			if (!SdkFlags.INSTANCE.enabled) {
				val map = mapOf(
					"Key" to "ScopedViewModel",
					"Value" to "Problem with Coroutine caused by ${exception.message} in context $context"
				)
				// Reports a new Exception wrapping the failure, with the message and context
				// carried in the metadata map.
				AuthErrorReporter.recordException(exception = Exception(exception), metadata = map)
			} else {
				// When the debug flag is set, the failure goes to the current thread's
				// uncaught-exception handler, if one is set, so it surfaces as if it were
				// unhandled.
				with(Thread.currentThread()) {
					this.uncaughtExceptionHandler?.uncaughtException(this, exception)
				}
			}
		}
	}
}
