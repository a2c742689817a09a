/*
 * Supplies the coroutine dispatchers for IO work and for the main thread.
 */
package com.weldalia.trueidsdk.internal;

import kotlinx.coroutines.CoroutineDispatcher;

public interface DispatcherProvider {
    CoroutineDispatcher getIo();
    CoroutineDispatcher getMain();
}
