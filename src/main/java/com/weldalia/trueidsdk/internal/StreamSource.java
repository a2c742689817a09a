/*
 * Contract returning an untyped Flow for a stream id.
 */
package com.weldalia.trueidsdk.internal;

import kotlinx.coroutines.flow.Flow;

public interface StreamSource {
    Flow streamFor(String streamId);
}
