/*
 * Fetches the subscribers related to a customer as a flow and turns each network response into
 * domain subscriber records. observeLogin asks customerRepository for related data and maps every
 * emitted SubscriberResponse through toSubscriberData. The conversion copies each field one for
 * one, including the nested products and services lists, and adds no filtering or defaults.
 */
package com.weldalia.trueidsdk.internal

import com.weldalia.trueidsdk.customer.data.model.response.SubscriberResponse
import com.weldalia.trueidsdk.customer.domain.model.SubscriberData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

internal class SubscriberRepositoryImpl(
    private val customerRepository: DataFlowSource,
) : LoginFlowSource<List<SubscriberData>> {
    override fun observeLogin(shopPassId: String?, accessToken: String?): Flow<List<SubscriberData>> {
        // observeRelated takes the access token first and the shop pass id second, the reverse of
        // observeLogin's own parameter order.
        return customerRepository.observeRelated(accessToken, shopPassId)
            .map { it.toSubscriberData() }
    }

    /**
     * Yields one SubscriberData per dataList entry, in the same order. An empty dataList gives an
     * empty list, so this mapping never emits null.
     */
    fun SubscriberResponse.toSubscriberData(): List<SubscriberData> {
        return this.dataList.map { result ->
            SubscriberData(
                id = result.id,
                accountId = result.accountId,
                partnerCode = result.partnerCode,
                partnerSubscriberId = result.partnerSubscriberId,
                status = result.status,
                products = result.products.map { product ->
                    SubscriberData.ProductData(
                        id = product.id,
                        identifier = product.identifier,
                        name = product.name,
                        productCode = product.productCode,
                        referenceId = product.referenceId,
                        status = product.status,
                        activationDate = product.activationDate,
                        expireDate = product.expireDate,
                        bundleId = product.bundleId,
                        activationLink = product.activationLink,
                    )
                },
                services = result.services.map { service ->
                    SubscriberData.ServiceData(
                        id = service.id,
                        identifier = service.identifier,
                        identifierType = service.identifierType,
                        displayName = service.displayName,
                        type = service.type,
                        subType = service.subType,
                        financing = service.financing,
                        status = service.status,
                        modifyDate = service.modifyDate,
                        createDate = service.createDate,
                    )
                },
                lastRefresh = result.lastRefresh,
                createDate = result.createDate,
            )
        }
    }
}
