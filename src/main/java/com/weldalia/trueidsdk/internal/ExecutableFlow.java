/*
 * Contract yielding a Flow of strings from a boolean flag, plus a static helper for callers that
 * omit the flag.
 */
package com.weldalia.trueidsdk.internal;

import kotlinx.coroutines.flow.Flow;

public interface ExecutableFlow {
    Flow<String> execute(boolean flag);

    // Applies the Kotlin default argument (flag = false) before calling execute.
    abstract class Defaults {
        public static Flow<String> execute$default(ExecutableFlow flow, boolean flag, int mask, Object handler) {
            if (handler == null) {
                // Bit 0 of mask means flag was omitted, so mask 1 yields execute(false). A
                // non-null handler throws instead.
                if ((mask & 1) != 0) {
                    flag = false;
                }
                return flow.execute(flag);
            }
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: execute");
        }
    }
}
