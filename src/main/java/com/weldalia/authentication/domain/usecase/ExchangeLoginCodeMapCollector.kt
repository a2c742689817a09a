package com.weldalia.authentication.domain.usecase

import com.weldalia.authentication.data.model.response.ExchangeAuthorizationResponse
import com.weldalia.authentication.domain.model.AuthTokenModel

import kotlinx.coroutines.flow.FlowCollector

// Maps each exchange response to an auth token model before passing it downstream.
private class ExchangeLoginCodeMapCollector<T>(
    private val downstream: FlowCollector<AuthTokenModel>,
    private val owner: ExchangeLoginCodeUseCaseImpl,
) : FlowCollector<T> {
    /**
     * Every upstream value must be an ExchangeAuthorizationResponse; any other type throws
     * ClassCastException here instead of reaching downstream.
     */
    override suspend fun emit(value: T) {
        downstream.emit(owner.mapResponse(value as ExchangeAuthorizationResponse))
    }
}
