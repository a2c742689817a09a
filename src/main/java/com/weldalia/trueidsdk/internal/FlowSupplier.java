/*
 * Contract that supplies a Flow of strings for a stream id.
 */
package com.weldalia.trueidsdk.internal;

import kotlinx.coroutines.flow.Flow;

public interface FlowSupplier {
    Flow<String> supplyFlow(String streamId);
}
