/*
 * Contract that receives an access token, a refresh token and an expiry value.
 */
package com.weldalia.trueidsdk.internal;

public interface ProgressNotifier {
    void notifyProgress(String accessToken, String refreshToken, int expiresIn);
}
