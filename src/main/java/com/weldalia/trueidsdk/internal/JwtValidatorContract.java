/*
 * Suspend-style contract: fetchLong takes a Long and a Continuation that receives a ValidateCase,
 * and returns either the result or a suspension marker.
 */
package com.weldalia.trueidsdk.internal;

import com.weldalia.authentication.domain.usecase.ValidateCase;

import kotlin.coroutines.Continuation;

public interface JwtValidatorContract {
    Object fetchLong(Long paramLong, Continuation<? super ValidateCase> continuation);
}
