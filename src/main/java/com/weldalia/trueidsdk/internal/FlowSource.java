package com.weldalia.trueidsdk.internal;

import kotlinx.coroutines.flow.Flow;

public interface FlowSource {
    Flow getFlow(String streamId);
}
