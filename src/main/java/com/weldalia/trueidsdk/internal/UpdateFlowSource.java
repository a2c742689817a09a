/*
 * Exposes a parameterless Flow that callers collect to observe updates.
 */
package com.weldalia.trueidsdk.internal;

import kotlinx.coroutines.flow.Flow;

public interface UpdateFlowSource {
    Flow observeUpdates();
}
