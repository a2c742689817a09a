package com.weldalia.trueidsdk.internal;

import kotlin.coroutines.Continuation;

public interface JwtValidatorContract {
    Object fetchLong(Long paramLong, Continuation continuation);
}
