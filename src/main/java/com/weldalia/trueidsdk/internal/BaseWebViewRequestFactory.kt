/*
 * Builds the WebViewRequestModel for an OAuth PKCE sign-in page. It joins a subclass endpoint, a
 * fixed set of query parameters from the Auth0Model and the two repositories, and a subclass
 * suffix. Subclasses supply getEndpointUrl and getQueryParams and may replace getHeaders.
 */
package com.weldalia.trueidsdk.internal

import com.weldalia.authentication.domain.model.Auth0Model
import com.weldalia.authentication.domain.model.WebViewRequestModel

/**
 * Base class for creating web view request models.
 * 
 * This class provides the common functionality for creating web view requests
 * with OAuth 2.0 PKCE flow parameters. Subclasses can override specific behaviors
 * for different authentication flows.
 */
abstract class BaseWebViewRequestFactory(
    val authPreferenceRepository: AuthPreferenceRepository,
    val deviceRepository: DeviceRepository
) : WebViewRequestMapper {

    abstract fun getEndpointUrl(): String
    abstract fun getQueryParams(): String

    /**
     * An override replaces this whole map, so a subclass that still needs x-sdk_version must
     * include it itself.
     */
    open fun getHeaders(): Map<String, String> {
        return mapOf(
            "x-sdk_version" to deviceRepository.getLocaleTag()
        )
    }

    /**
     * getEndpointUrl must not carry its own query string, since "?device=android" is appended
     * after it. getQueryParams is appended as it stands, so it should begin with "&", for example
     * "&foo=1".
     */
    override fun toWebViewRequest(auth0Model: Auth0Model): WebViewRequestModel {
        return WebViewRequestModel(
            getEndpointUrl() +
                    "?device=android" +
                    "&state=${auth0Model.state}" +
                    "&code_challenge=${auth0Model.codeChallenge}" +
                    "&code_challenge_method=${auth0Model.codeMethod}" +
                    "&client_id=${authPreferenceRepository.clientId}" +
                    "&redirect_uri=${authPreferenceRepository.redirectUri}" +
                    "&device_id=${deviceRepository.getBuildNumber()}" +
                    "&device_model=${deviceRepository.getOsVersion()}" +
                    "&latlong=${authPreferenceRepository.location}" +
                    "&ip_address=${authPreferenceRepository.ipAddress}" +
                    "&lang=${authPreferenceRepository.language}" +
                    getQueryParams(),
            header = getHeaders()
        )
    }
}
