/*
 * Exposes one Flow that combines data for a subscriber ID and a client ID.
 */
package com.weldalia.trueidsdk.internal;

import kotlinx.coroutines.flow.Flow;

public interface PairFlowSource<T> {
    Flow<T> observeCombined(String subscriberId, String clientId);
}
