package com.weldalia.trueidsdk.internal;

import kotlinx.coroutines.flow.Flow;

public interface QueryFlowFactory {
    Flow createQueryFlow(AuthUtils input, String type);
}
