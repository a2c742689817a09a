/*
 * Maps each binding-detail response from the customer source into a list of BindingData. queryFlow
 * wraps the source flow, and each collection collects it again with a collector that maps every
 * response field by field and forwards the list downstream. One upstream emission yields one list,
 * so an empty dataList arrives as an empty list.
 */
package com.weldalia.trueidsdk.internal

import com.weldalia.trueidsdk.customer.data.model.response.BindingResponse
import com.weldalia.trueidsdk.customer.domain.model.BindingData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class BindingRepository(
    private val customerRepository: DataFlowSource
) : FlowQuery<List<BindingData>> {

    override fun queryFlow(id: String?): Flow<List<BindingData>> {
        val flow = customerRepository.observeDetail(id)
        return BindingFlow(flow)
    }

    private class BindingFlow(private val flow: Flow<BindingResponse>) : Flow<List<BindingData>> {
        override suspend fun collect(collector: FlowCollector<List<BindingData>>) {
            // Collection is lazy: the upstream detail flow only starts when this flow is
            // collected, and it is collected once per collector.
            flow.collect(BindingMappingCollector(collector))
        }

        private class BindingMappingCollector(
            private val collector: FlowCollector<List<BindingData>>
        ) : FlowCollector<BindingResponse> {
            /**
             * Runs in the collector's coroutine, so emit suspends until downstream has handled the
             * mapped list, keeping backpressure.
             */
            override suspend fun emit(value: BindingResponse) {
                val response = value.dataList.map {
                    BindingData(
                        it.id, it.accountId, it.identifierType, it.identifierValue,
                        it.status, it.partnerCode, it.partnerName, it.bindingValue,
                        it.lastRefresh, it.lastRefreshBy, it.createDate, it.createBy
                    )
                }
                collector.emit(response)
            }
        }
    }
}
