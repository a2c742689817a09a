/*
 * Exposes Flows for a profile with a nonce and for a user session by mobile number.
 */
package com.weldalia.trueidsdk.internal;

import kotlinx.coroutines.flow.Flow;

public interface SessionFlowSource {
    Flow observeProfile(String profileId, String nonce);

    Flow observeUserSession(String mobileNo, String requestRef);
}
