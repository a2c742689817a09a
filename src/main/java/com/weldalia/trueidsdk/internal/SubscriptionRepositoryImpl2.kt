/*
 * Passes the API key and request body straight to streamPair and returns its flow of nullable
 * pairs without change.
 */
package com.weldalia.trueidsdk.internal

import kotlinx.coroutines.flow.Flow

class SubscriptionRepositoryImpl2(
    private val subscriptionRepository: FlowPairSource
) : PairFlowSource {
    override fun combine(apiKey: String, requestBody: String): Flow<Pair<Any?, Any?>?> {
        return subscriptionRepository.streamPair(apiKey, requestBody)
    }
}
