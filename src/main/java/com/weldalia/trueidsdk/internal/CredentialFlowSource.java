/*
 * Exposes a Flow for a credential paired with a state token.
 */
package com.weldalia.trueidsdk.internal;

import kotlinx.coroutines.flow.Flow;

public interface CredentialFlowSource {
    Flow observeCredentials(String credential, String stateToken);
}
