/*
 * Contract whose execute takes no input and returns a Flow of strings.
 */
package com.weldalia.trueidsdk.internal;

import kotlinx.coroutines.flow.Flow;

public interface FlowExecutor {
    Flow<String> execute();
}
