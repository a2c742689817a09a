/*
 * Contract returning a Flow of strings for a given stream id.
 */
package com.weldalia.trueidsdk.internal;

import kotlinx.coroutines.flow.Flow;

public interface FlowSource {
    Flow<String> getFlow(String streamId);
}
