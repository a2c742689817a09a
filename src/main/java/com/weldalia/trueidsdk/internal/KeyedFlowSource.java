/*
 * Exposes a Flow that is looked up by a single request key string.
 */
package com.weldalia.trueidsdk.internal;

import com.weldalia.authentication.domain.model.BiometricTokenModel;

import kotlinx.coroutines.flow.Flow;

public interface KeyedFlowSource {
    Flow<BiometricTokenModel> observeByKey(String requestKey);
}
