package com.weldalia.trueidsdk.internal;

import kotlinx.coroutines.flow.Flow;

public interface FlowRepository {
    Flow observeState();

    Flow observeItem(String id);
}
