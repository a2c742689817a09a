/*
 * Retrofit endpoints for the authentication server, all multipart POSTs to a full URL supplied by
 * the caller, with form fields passed as a map from part name to request body. The three exchange
 * calls share one response model, while loginQrCode, getSilentToken and revokeSilentToken return
 * the raw body as a String. Each is a suspend function returning a Retrofit Response, so non-2xx
 * statuses arrive as unsuccessful responses rather than thrown exceptions.
 */
package com.weldalia.authentication.data.api

import com.weldalia.authentication.data.model.response.ExchangeAuthorizationResponse
import com.weldalia.authentication.data.model.response.LogoutResponse
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PartMap
import retrofit2.http.Url
import java.util.HashMap

interface AuthInterface {

    @Multipart
    @POST
    suspend fun exchangeAuthorization(
        @Url url:String,
        @PartMap params: HashMap<String, RequestBody>
    ): Response<ExchangeAuthorizationResponse>

    @Multipart
    @POST
    suspend fun exchangeLoginCode(
        @Url url:String,
        @PartMap params: HashMap<String, RequestBody>
    ): Response<ExchangeAuthorizationResponse>

    @Multipart
    @POST
    suspend fun exchangeToken(
        @Url url:String,
        @PartMap params: HashMap<String, RequestBody>
    ): Response<ExchangeAuthorizationResponse>

    @Multipart
    @POST
    suspend fun loginQrCode(
        @Url url:String,
        @PartMap params: HashMap<String, RequestBody>
    ):Response<String>

    @Multipart
    @POST
    suspend fun logout(
        @Url url:String,
        @PartMap params: HashMap<String, RequestBody>
    ):Response<LogoutResponse>

    @Multipart
    @POST
    suspend fun getSilentToken(
        @Url url:String,
        @PartMap params: HashMap<String, RequestBody>
    ):Response<String>

    @Multipart
    @POST
    suspend fun revokeSilentToken(
        @Url url:String,
        @PartMap params: HashMap<String, RequestBody>
    ):Response<String>
}
