/*
 * Contract building a Flow of AuthTokenModel from an AuthUtils input and a type string.
 */
package com.weldalia.trueidsdk.internal;

import com.weldalia.authentication.domain.model.AuthTokenModel;
import kotlinx.coroutines.flow.Flow;

public interface QueryFlowFactory {
    Flow<AuthTokenModel> createQueryFlow(AuthUtils input, String type);
}
