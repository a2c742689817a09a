/*
 * Exposes a Flow that is looked up by a single request key string.
 */
package com.weldalia.trueidsdk.internal;

import kotlinx.coroutines.flow.Flow;

public interface KeyedFlowSource {
    Flow observeByKey(String requestKey);
}
