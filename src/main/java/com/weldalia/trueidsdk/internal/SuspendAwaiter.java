/*
 * The Java view of a suspending awaitResult call that takes a Continuation.
 */
package com.weldalia.trueidsdk.internal;

import kotlin.coroutines.Continuation;

public interface SuspendAwaiter {
    Object awaitResult(Continuation<? super Boolean> $completion);
}
