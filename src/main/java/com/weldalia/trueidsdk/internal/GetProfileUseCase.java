/*
 * Declares one use case whose execute returns a Flow of ProfileModel.
 */
package com.weldalia.trueidsdk.internal;

import com.weldalia.authentication.domain.model.ProfileModel;
import kotlinx.coroutines.flow.Flow;

public interface GetProfileUseCase {
    Flow<ProfileModel> execute();
}
