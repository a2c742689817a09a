/*
 * Contract for turning an Auth0Model into a WebViewRequestModel holding a full URL and headers.
 */
package com.weldalia.authentication.domain.usecase

import com.weldalia.authentication.domain.model.Auth0Model
import com.weldalia.authentication.domain.model.WebViewRequestModel

internal interface GenerateQueryParamsUseCase {

    fun execute(auth0Model: Auth0Model): WebViewRequestModel
}
