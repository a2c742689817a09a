/*
 * Contract with three untyped Flow lookups: by a type and parameter pair, by id, or by key.
 */
package com.weldalia.trueidsdk.internal;

import kotlinx.coroutines.flow.Flow;

public interface FlowRepositoryQuery {
    Flow queryPair(String type, String param);
    Flow queryById(String id);

    Flow queryByKey(String key);
}
