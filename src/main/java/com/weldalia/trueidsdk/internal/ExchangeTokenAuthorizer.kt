/*
 * Turns a login code into a flow of AuthTokenModel values. createQueryFlow asks the repository for
 * the exchange response flow, and ExchangeTokenFlow passes each response through the
 * toAuthTokenModel mapping inherited from AuthTokenMapper to whoever collects it. The repository
 * query runs when createQueryFlow is called, but no mapping happens until the returned flow is
 * collected.
 */
package com.weldalia.trueidsdk.internal

import com.weldalia.authentication.data.model.response.ExchangeAuthorizationResponse
import com.weldalia.authentication.domain.model.AuthTokenModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ExchangeTokenAuthorizer(
    private val exchangeTokenRepository: FlowRepositoryQuery,
) : AuthTokenMapper(),
    QueryFlowFactory {

    override fun createQueryFlow(authUtils: AuthUtils, loginCode: String): Flow<AuthTokenModel> {
        @Suppress("UNCHECKED_CAST")
        val exchangeTokenResponse =
            exchangeTokenRepository.queryById(loginCode) as Flow<ExchangeAuthorizationResponse>
        // Passes this authorizer along so the wrapper can reach the mapping it inherits.
        return ExchangeTokenFlow(exchangeTokenResponse, this)
    }

    class ExchangeTokenFlow(
        private val exchangeTokenResponse: Flow<ExchangeAuthorizationResponse>,
        private val exchangeTokenAdapter: ExchangeTokenAuthorizer,
    ) : Flow<AuthTokenModel> {
        override suspend fun collect(collector: FlowCollector<AuthTokenModel>) {
            exchangeTokenResponse.collect(
                ExchangeResponseCollector(collector, exchangeTokenAdapter)
            )
        }

        class ExchangeResponseCollector(
            private val collector: FlowCollector<AuthTokenModel>,
            private val exchangeTokenAdapter: ExchangeTokenAuthorizer,
        ) : FlowCollector<ExchangeAuthorizationResponse> {
            override suspend fun emit(value: ExchangeAuthorizationResponse) {
                // Each upstream value is mapped and emitted in order, one output for each input.
                collector.emit(exchangeTokenAdapter.toAuthTokenModel(value))
            }
        }
    }
}
