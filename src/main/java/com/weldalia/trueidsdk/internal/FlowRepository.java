/*
 * Contract for observing an overall state, or one item by id, as string Flows.
 */
package com.weldalia.trueidsdk.internal;

import kotlinx.coroutines.flow.Flow;

public interface FlowRepository {
    Flow<String> observeState();

    Flow<String> observeItem(String id);
}
