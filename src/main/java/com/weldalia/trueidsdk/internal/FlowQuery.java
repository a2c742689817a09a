/*
 * Generic contract returning a Flow of T for a string key.
 */
package com.weldalia.trueidsdk.internal;

import kotlinx.coroutines.flow.Flow;

public interface FlowQuery<T> {
    Flow<T> queryFlow(String key);
}
