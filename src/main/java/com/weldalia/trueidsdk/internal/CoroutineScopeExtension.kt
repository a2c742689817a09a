/*
 * Safe launchers: each starts a block, or the collection of a flow, in the given scope. A failure
 * is caught and reported through AuthErrorReporter instead of reaching the scope, and a
 * CancellationException is handed to the cancellation callback. The launchers go by several names
 * at their call sites; each name shares the one body below.
 */
package com.weldalia.trueidsdk.internal

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

internal fun CoroutineScope.launchSafe(block: suspend CoroutineScope.() -> Unit): Job = launch {
    try {
        block()
    } catch (e: CancellationException) {
        DefaultCancellationHandler().onCancelled(e)
    } catch (e: Exception) {
        AuthErrorReporter.recordException(
            e,
            mapOf(
                "Key" to "CoroutineScopeExtension.launchSafe",
                "Value" to "Problem with Coroutine caused by ${e.message}",
            )
        )
    }
}

internal fun CoroutineScope.launchSafely(block: suspend CoroutineScope.() -> Unit): Job = launchSafe(block)

internal fun CoroutineScope.launchCoroutine(block: suspend CoroutineScope.() -> Unit): Job = launchSafe(block)

internal fun CoroutineScope.launchJob(block: suspend CoroutineScope.() -> Unit): Job = launchSafe(block)

internal fun <T> Flow<T>.launchSafeIn(scope: CoroutineScope): Job = scope.launchSafe { collect {} }

internal fun <T> Flow<T>.collectIn(scope: CoroutineScope): Job = launchSafeIn(scope)

internal fun <T> Flow<T>.startLaunch(scope: CoroutineScope): Job = launchSafeIn(scope)

internal fun <T> Flow<T>.launchInScope(scope: CoroutineScope): Job = launchSafeIn(scope)

internal fun <T> Flow<T>.launchInViewModel(scope: CoroutineScope): Job = launchSafeIn(scope)

internal fun <T> Flow<T>.launch(scope: CoroutineScope): Job = launchSafeIn(scope)

internal object FlowLauncher {
    fun launch(scope: CoroutineScope, block: suspend CoroutineScope.() -> Unit): Job = scope.launchSafe(block)

    fun <T> launch(flow: Flow<T>, scope: CoroutineScope): Job = flow.launchSafeIn(scope)

    fun <T> launchIn(flow: Flow<T>, scope: CoroutineScope): Job = flow.launchSafeIn(scope)
}
