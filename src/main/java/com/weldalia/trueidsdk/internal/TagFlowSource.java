/*
 * Exposes a Flow for a single tag string supplied by the caller.
 */
package com.weldalia.trueidsdk.internal;

import kotlinx.coroutines.flow.Flow;

public interface TagFlowSource {
    Flow observeTag(String tag);
}
