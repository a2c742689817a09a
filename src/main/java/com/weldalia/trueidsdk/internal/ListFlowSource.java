/*
 * Exposes a Flow of search results for a filter query string.
 */
package com.weldalia.trueidsdk.internal;

import kotlinx.coroutines.flow.Flow;

public interface ListFlowSource<T> {
    Flow<T> observeSearchResults(String filterQuery);
}
