/*
 * Exposes a Flow for a single item, identified by a reference ID.
 */
package com.weldalia.trueidsdk.internal;

import kotlinx.coroutines.flow.Flow;

public interface ItemFlowSource<T> {
    Flow<T> observeItem(String referenceId);
}
