/*
 * Adapts a flow collector: each ExchangeAuthorizationResponse emitted to it is mapped by the use
 * case's mapResponse and passed downstream as an AuthTokenModel, in the same order.
 */
package com.weldalia.authentication.domain.usecase

import com.weldalia.authentication.data.model.response.ExchangeAuthorizationResponse
import com.weldalia.authentication.domain.model.AuthTokenModel
import kotlinx.coroutines.flow.FlowCollector

class ExchangeAuthorizationMapCollector(
    private val collector: FlowCollector<AuthTokenModel>,
    private val useCase: ExchangeAuthorizationUseCaseImpl,
) : FlowCollector<ExchangeAuthorizationResponse> {
    override suspend fun emit(value: ExchangeAuthorizationResponse) {
        val response = useCase.mapResponse(value)
        collector.emit(response)
    }
}
