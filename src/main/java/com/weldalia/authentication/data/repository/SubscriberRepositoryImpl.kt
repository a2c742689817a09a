/*
 * Loads subscribers through a cold flow that emits one response each time it is collected.
 */
package com.weldalia.authentication.data.repository

import com.weldalia.authentication.data.api.SubscriberInterface
import com.weldalia.authentication.data.model.response.SubscriberResponse
import com.weldalia.authentication.extensions.getBody
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class SubscriberRepositoryImpl(
    private val authPreferenceRepository: AuthPreferenceRepository,
    private val configsModelRepository: ConfigsModelRepository,
    private val sessionRepository: SessionRepository,
    private val subscriberInterface: SubscriberInterface
) : SubscriberRepository {

    override fun getSubscribers(
        refresh: String?,
        status: String?
    ): Flow<SubscriberResponse> {
        return flow {
            // The URL and partner code are resolved only at collection, and null refresh or status
            // values are passed through unchanged.
            emit(
                subscriberInterface.getSubscribers(
                    getApiGetSubscribersUrl(),
                    authPreferenceRepository.getPartnerCode(),
                    refresh,
                    status
                ).getBody()
            )
        }
    }

    /**
     * Every {id} in the configured template becomes the SSO id; for example, a template ending in
     * /{id}/customers with id 42 ends in /42/customers, while a null id leaves an empty segment.
     */
    private fun getApiGetSubscribersUrl() = configsModelRepository.getConfigs().partner
        .apiGetSubscriberCustomer.replace("{id}", sessionRepository.getSsoId() ?: "")
}
