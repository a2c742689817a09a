/*
 * Contract building a Flow of AuthTokenModel from an AuthUtils input, an operation and a
 * parameter.
 */
package com.weldalia.trueidsdk.internal;

import com.weldalia.authentication.domain.model.AuthTokenModel;
import kotlinx.coroutines.flow.Flow;

public interface FlowFactory {
    Flow<AuthTokenModel> createFlow(AuthUtils input, String operation, String parameter);
}
