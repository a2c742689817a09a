/*
 * Declares one operation whose execute returns a Flow of unstated type.
 */
package com.weldalia.trueidsdk.internal;

import kotlinx.coroutines.flow.Flow;

public interface JwkFetcher {
    Flow<?> execute();
}
