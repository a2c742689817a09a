/*
 * Exposes a login Flow for a partner ID and a correlation ID.
 */
package com.weldalia.trueidsdk.internal;

import kotlinx.coroutines.flow.Flow;

public interface LoginFlowSource<T> {
    Flow<T> observeLogin(String partnerId, String correlationId);
}
