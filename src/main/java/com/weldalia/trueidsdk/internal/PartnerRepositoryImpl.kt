/*
 * Fetches partner customer data from endpoints whose URLs come from the loaded configs, and
 * exposes each fetch as a cold flow that emits one response body. Three of the calls put the
 * current account id into the URL template and send the stored partner code with the caller's
 * values (a status, and for the subscriber call a refresh flag) as queries; the token comes from
 * the client's interceptor. The history call uses its URL unchanged, sends a fixed literal as the
 * Channel header and the stored client id as the SubChannel header, with the fields and
 * extensions queries. Nothing runs until a flow is collected, and each collection reads the
 * configs, partner code and account id again.
 */
package com.weldalia.trueidsdk.internal

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

internal class PartnerRepositoryImpl(
    private val authPreferenceRepository: AuthPreferenceRepository,
    private val configsModelRepository: ConfigsModelRepository,
    private val sessionRepository: SessionRepository,
    private val partnerApi: CustomerApi,
    errorCodeRepository: ErrorCodeRepository
) : BaseRepository(errorCodeRepository), DataFlowSource {

    override fun observeRelated(subscriberId: String?, customerId: String?) = flow {
        val response = partnerApi.fetchSubscriber(
            configsModelRepository.getConfigs().partner.apiGetSubscriberCustomer
                .fillSessionId(),
            authPreferenceRepository.partnerCode,
            subscriberId,
            customerId
        )
        // The flow builder does not catch, so any exception from the request or from reading the
        // body reaches the collector.
        emit(response.requireBody())
    }

    override fun observeDetail(url: String?) = flow {
        val response = partnerApi.fetchBinding(
            url = configsModelRepository.getConfigs().partner.apiGetBindingCustomer
                .fillSessionId(),
            partnerCode = authPreferenceRepository.partnerCode,
            status = url
        )
        emit(response.requireBody())
    }

    override fun observeList(customerId: String?) = flow {
        val response = partnerApi.fetchSubscription(
            url = configsModelRepository.getConfigs().partner.apiGetSubscriptionsCustomer
                .fillSessionId(),
            partnerCode = authPreferenceRepository.partnerCode,
            status = customerId
        )
        emit(response.requireBody())
    }

    override fun observeHistory(extensions: String) = flow {
        val response = partnerApi.fetchContent(
            url = configsModelRepository.getConfigs().partner.apiGetTruePointCustomer,
            channel = "TRUEID_SDK",
            subChannel = authPreferenceRepository.clientId,
            fields = configsModelRepository
                .getConfigs().partner.apiGetTruePointDefaultFields,
            extensions = extensions
        )
        emit(response.requireBody())
    }

    /**
     * Replaces every "{id}" placeholder with the account id (the stored profile's subject), or
     * removes it when there is none: "/sub/{id}/list" with "42" becomes "/sub/42/list", and with
     * null becomes "/sub//list".
     */
    private fun String.fillSessionId(): String {
        val sessionId = sessionRepository.getAvatarUrl()
        return this.replace(
            oldValue = "{id}",
            newValue = sessionId ?: ""
        )
    }

    companion object
}
