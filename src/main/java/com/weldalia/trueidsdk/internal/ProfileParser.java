/*
 * Contract that turns a token string into a ProfileModel payload.
 */
package com.weldalia.trueidsdk.internal;

import com.weldalia.authentication.domain.model.ProfileModel;

public interface ProfileParser {
    ProfileModel.Payload getPayload(String token);
}
