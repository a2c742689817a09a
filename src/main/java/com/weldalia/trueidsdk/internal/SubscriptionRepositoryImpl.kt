/*
 * Streams the subscriptions for a shop pass from customerRepository and reduces each response
 * entry to its account id, subscription id and offer code, keeping list order.
 */
package com.weldalia.trueidsdk.internal

import com.weldalia.trueidsdk.customer.data.model.response.SubscriptionResponse
import com.weldalia.trueidsdk.customer.domain.model.SubscriptionData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

internal class SubscriptionRepositoryImpl(private val customerRepository: DataFlowSource) : ItemFlowSource<List<SubscriptionData>> {
    override fun observeItem(shopPassId: String?): Flow<List<SubscriptionData>> {
        return customerRepository.observeList(shopPassId)
            .map { it.toSubscriberData() }
    }

    /**
     * Builds SubscriptionData despite its name. Every other field of the entries is dropped, and
     * an empty dataList gives an empty list rather than null.
     */
    fun SubscriptionResponse.toSubscriberData(): List<SubscriptionData> {
        return this.dataList.map { result ->
            SubscriptionData(
                accountId = result.accountId,
                subscriptionId = result.subscriptionId,
                offerCode = result.offerCode,
            )
        }
    }
}
