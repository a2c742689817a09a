package com.weldalia.trueidsdk.internal;

import kotlinx.coroutines.flow.Flow;

public interface FlowQuery {
    Flow queryFlow(String key);
}
