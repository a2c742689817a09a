/*
 * Contract that loads a Flow of AuthTokenModel for an identifier, optionally forced, with a helper
 * for callers that omit isForce.
 */
package com.weldalia.trueidsdk.internal;

import com.weldalia.authentication.domain.model.AuthTokenModel;

import kotlinx.coroutines.flow.Flow;

public interface FlowLoader {
    Flow<AuthTokenModel> loadFlow(String identifier, boolean isForce);

    // Applies the Kotlin default argument (isForce = false) before calling loadFlow.
    abstract class Defaults {
        public static Flow loadFlow$default(FlowLoader loader, String identifier, boolean isForce,
                                            int mask, Object handler) {
            if (handler == null) {
                // Only bit 1 (value 2) concerns isForce. Masks 2 and 3 load with false, while
                // masks 0 and 1 keep the value passed in.
                if ((mask & 2) != 0) {
                    isForce = false;
                }
                return loader.loadFlow(identifier, isForce);
            }
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: execute");
        }
    }
}
