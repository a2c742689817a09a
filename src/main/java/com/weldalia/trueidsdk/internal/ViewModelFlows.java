package com.weldalia.trueidsdk.internal;

import kotlinx.coroutines.flow.Flow;

public interface ViewModelFlows {
    Flow observeA();
    Flow observeB();
    void reset();
}
