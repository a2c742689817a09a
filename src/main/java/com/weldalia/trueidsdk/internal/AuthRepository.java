/*
 * Exposes session, state, current-user and query lookups as Flows, plus one suspend fetch by phone
 * number that takes a Continuation.
 */
package com.weldalia.trueidsdk.internal;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

public interface AuthRepository {
    Flow observeSession(String sessionToken, boolean isVerified);

    Flow observeState();

    Flow observeCurrentUser();

    Flow observeByQuery(String query);

    Object fetchSuspending(String phoneNumber, Continuation arg);
}
