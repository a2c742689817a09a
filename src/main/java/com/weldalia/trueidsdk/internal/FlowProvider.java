/*
 * A single-method source whose invoke call returns a Flow for callers to collect.
 */
package com.weldalia.trueidsdk.internal;

import kotlinx.coroutines.flow.Flow;

public interface FlowProvider {
    Flow<String> invoke();
}
