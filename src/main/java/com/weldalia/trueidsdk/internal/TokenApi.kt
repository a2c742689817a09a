/*
 * Declares the form-encoded POST endpoints for token exchange, login, refresh, logout and
 * revocation as Retrofit suspend functions.
 */
package com.weldalia.trueidsdk.internal

import com.weldalia.authentication.data.model.response.ExchangeAuthorizationResponse
import com.weldalia.authentication.data.model.response.LogoutResponse
import retrofit2.Response
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * Every method returns a Response wrapper, so a non-2xx status does not throw and the caller must
 * check the status and body itself.
 */
internal interface TokenApi {
    @POST
    @FormUrlEncoded
    suspend fun exchangeAuthCode(
        @Url url: String,
        @FieldMap params: Map<String, String>,
    ): Response<ExchangeAuthorizationResponse>

    @POST
    @FormUrlEncoded
    suspend fun loginWithCode(
        @Url url: String,
        @FieldMap params: Map<String, String>,
    ): Response<ExchangeAuthorizationResponse>

    @POST
    @FormUrlEncoded
    suspend fun refreshToken(
        @Url url: String,
        @FieldMap params: Map<String, String>,
    ): Response<ExchangeAuthorizationResponse>

    /**
     * Response<String> yields the raw body text instead of a parsed model, so the Retrofit
     * instance creating this API needs a converter that produces String.
     */
    @POST
    @FormUrlEncoded
    suspend fun fetchRawToken(
        @Url url: String,
        @FieldMap params: Map<String, String>,
    ): Response<String>

    @POST
    @FormUrlEncoded
    suspend fun logout(
        @Url url: String,
        @FieldMap params: Map<String, String>,
    ): Response<LogoutResponse>

    @POST
    @FormUrlEncoded
    suspend fun revokeToken(
        @Url url: String,
        @FieldMap params: Map<String, String>,
    ): Response<String>

    @POST
    @FormUrlEncoded
    suspend fun submitFormString(
        @Url url: String,
        @FieldMap params: Map<String, String>,
    ): Response<String>
}
