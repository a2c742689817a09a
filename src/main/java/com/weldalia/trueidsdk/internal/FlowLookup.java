package com.weldalia.trueidsdk.internal;

import kotlinx.coroutines.flow.Flow;

public interface FlowLookup {
    /**
     * Looks up a flow entry by ID.
     * @param id The entry ID
     */
    Flow lookupFlow(String id);
}
