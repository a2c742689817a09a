package com.weldalia.trueidsdk.internal;

import kotlinx.coroutines.flow.Flow;

public interface FlowFactory {
    Flow createFlow(AuthUtils input, String operation, String parameter);
}
