/*
 * Contract with two Unit signal Flows, one for events and one for refresh, plus a reset.
 */
package com.weldalia.trueidsdk.internal;

import kotlinx.coroutines.flow.Flow;

public interface ViewModelFlows {
    Flow<kotlin.Unit> observeEvents();
    Flow<kotlin.Unit> observeRefresh();
    void reset();
}
