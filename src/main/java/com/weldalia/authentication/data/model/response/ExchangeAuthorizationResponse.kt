/*
 * The token endpoint's answer: access and refresh tokens, their lifetime in seconds, and
 * "register" in truemoney when a TrueMoney wallet is to be bound.
 */
package com.weldalia.authentication.data.model.response

import com.google.gson.annotations.SerializedName

class ExchangeAuthorizationResponse {
    @SerializedName("access_token")
    var accessToken: String? = null

    @SerializedName("refresh_token")
    var refreshToken: String? = null

    @SerializedName("expires_in")
    var expiresIn: Int? = null

    @SerializedName("truemoney")
    var trueMoney: String? = null
}
