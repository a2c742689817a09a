/*
 * Posts an order to the partner B2B endpoint named in the stored configs and emits the checked
 * response body as one value.
 */
package com.weldalia.trueidsdk.internal

import kotlinx.coroutines.flow.flow

internal class OrderRepository(
    private val configsModelRepository: ConfigsModelRepository,
    private val subscriptionApi: FeedDataSource,
    errorCodeRepository: ErrorCodeRepository
) : BaseRepository(errorCodeRepository), FlowPairSource {

    /**
     * This is a cold flow, so every collection sends a new POST; the API key goes out with a
     * "Bearer " prefix.
     */
    override fun streamPair(apiKey: String, requestBody: String) = flow {
        val response = subscriptionApi.postOrder(
            url = configsModelRepository.getConfigs().partner.apiPostOrdersB2b,
            apiKey = "Bearer $apiKey",
            requestBody = requestBody
        )
        emit(response.requireBody())
    }
}
