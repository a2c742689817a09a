/*
 * Contract returning a Flow of strings for a stream id together with a tag.
 */
package com.weldalia.trueidsdk.internal;

import kotlinx.coroutines.flow.Flow;

public interface FlowPairSource {
    Flow<String> streamPair(String streamId, String tag);
}
