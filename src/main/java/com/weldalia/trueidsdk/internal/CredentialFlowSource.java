/*
 * Exposes a Flow for a credential paired with a state token.
 */
package com.weldalia.trueidsdk.internal;

import kotlin.Unit;
import kotlinx.coroutines.flow.Flow;

public interface CredentialFlowSource {
    Flow<Unit> observeCredentials(String credential, String stateToken);
}
