/*
 * Same shape as FlowProvider: one invoke method that returns a Flow to collect.
 */
package com.weldalia.trueidsdk.internal;

import kotlinx.coroutines.flow.Flow;

public interface StateFlowProvider {
    Flow<String> invoke();
}
