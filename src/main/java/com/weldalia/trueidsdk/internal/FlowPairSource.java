package com.weldalia.trueidsdk.internal;

import kotlinx.coroutines.flow.Flow;

public interface FlowPairSource {
    Flow streamPair(String streamId, String tag);
}
