/*
 * Passes the API key and request body straight to streamPair and returns its flow of strings
 * without change.
 */
package com.weldalia.trueidsdk.internal

import kotlinx.coroutines.flow.Flow

class PostOrdersUseCase(
    private val orderRepository: FlowPairSource
) : PairFlowSource<String> {
    override fun observeCombined(apiKey: String, requestBody: String): Flow<String> {
        return orderRepository.streamPair(apiKey, requestBody)
    }
}
