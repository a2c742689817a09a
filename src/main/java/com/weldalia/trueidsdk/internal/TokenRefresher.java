/*
 * Refreshes the access token for the given email and reports the result as a RefreshTokenError.
 */
package com.weldalia.trueidsdk.internal;

import com.weldalia.authentication.domain.model.RefreshTokenError;

public interface TokenRefresher {
    RefreshTokenError refreshAccessToken(String email);
}
