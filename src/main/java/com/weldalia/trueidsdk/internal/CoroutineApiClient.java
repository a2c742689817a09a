/*
 * Declares Kotlin suspend functions as Java sees them: each takes a Continuation and returns
 * either its result or the suspension marker.
 */
package com.weldalia.trueidsdk.internal;

import kotlin.coroutines.Continuation;

public interface CoroutineApiClient {
    Object fetchWithToken(String requestId, String userId, Continuation<? super Boolean> $completion);

    Object submitRequest(String payload, Continuation<? super String> $completion);

    Object fetchByKey(String key, Continuation<? super String> $completion);
}
