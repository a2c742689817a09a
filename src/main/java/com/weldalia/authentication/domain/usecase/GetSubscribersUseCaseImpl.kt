/*
 * Fetches subscribers from the repository and converts each response's data list into domain
 * SubscriberModel objects, including their nested product and service lists. The refresh and
 * status arguments are passed through unchanged, and each emission of the repository flow becomes
 * one emitted list. Conversion is a field-by-field copy with no filtering or reordering, so the
 * output list has the same size and order as the response data.
 */
package com.weldalia.authentication.domain.usecase

import com.weldalia.authentication.data.repository.SubscriberRepository
import com.weldalia.authentication.domain.model.SubscriberModel

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

internal class GetSubscribersUseCaseImpl(
    private val subscriberRepository: SubscriberRepository
) : GetSubscribersUseCase {
    /**
     * Null for refresh or status is forwarded as is; how it affects the request is left to the
     * repository.
     */
    override fun invoke(
        refresh: String?,
        status: String?
    ): Flow<List<SubscriberModel>> {
        return subscriberRepository.getSubscribers(refresh, status).map {
            // Every nested lambda uses it, so inside the product and service maps it is the inner
            // element, while lastRefresh and createDate below refer to the subscriber again.
            it.data.map {
                SubscriberModel(
                    id = it.id,
                    accountId = it.accountId,
                    status = it.status,
                    partnerCode = it.partnerCode,
                    partnerSubscriberId = it.partnerSubscriberId,
                    products =
                    it.products.map {
                        SubscriberModel.ProductModel(
                            id = it.id,
                            identifier = it.identifier,
                            name = it.name,
                            productCode = it.productCode,
                            referenceId = it.referenceId,
                            status = it.status,
                            activationDate = it.activationDate,
                            expireDate = it.expireDate,
                            bundleId = it.bundleId,
                            activationLink = it.activationLink
                        )
                    },
                    services =
                    it.services.map {
                        SubscriberModel.ServiceModel(
                            id = it.id,
                            identifier = it.identifier,
                            identifierType = it.identifierType,
                            displayName = it.displayName,
                            type = it.type,
                            subType = it.subType,
                            financing = it.financing,
                            status = it.status,
                            modifyDate = it.modifyDate,
                            createDate = it.createDate
                        )
                    },
                    lastRefresh = it.lastRefresh,
                    createDate = it.createDate
                )
            }
        }
    }
}
