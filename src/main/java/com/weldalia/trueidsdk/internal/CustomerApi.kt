/*
 * Declares the GET endpoints for subscriber, binding and subscription lookups and for a raw
 * content fetch, each taking its full URL at call time.
 */
package com.weldalia.trueidsdk.internal

import com.weldalia.trueidsdk.customer.data.model.response.BindingResponse
import com.weldalia.trueidsdk.customer.data.model.response.SubscriberResponse
import com.weldalia.trueidsdk.customer.data.model.response.SubscriptionResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query
import retrofit2.http.Url

internal interface CustomerApi {
    @GET
    suspend fun fetchSubscriber(
        @Url url: String,
        @Query("partner_code") partnerCode: String?,
        @Query("refresh") refresh: String?,
        @Query("status") status: String?,
    ): Response<SubscriberResponse>

    @GET
    suspend fun fetchBinding(
        @Url url: String,
        @Query("partner_code") partnerCode: String?,
        @Query("status") status: String?,
    ): Response<BindingResponse>

    @GET
    suspend fun fetchSubscription(
        @Url url: String,
        @Query("partner_code") partnerCode: String?,
        @Query("status") status: String?,
    ): Response<SubscriptionResponse>

    /**
     * encoded = true stops Retrofit from escaping fields and extensions, so callers must pass them
     * already URL-encoded. Both headers are non-null and are always sent.
     */
    @GET
    suspend fun fetchContent(
        @Url url: String,
        @Header("Channel") channel: String,
        @Header("SubChannel") subChannel: String,
        @Query(value = "fields", encoded = true) fields: String,
        @Query(value = "extensions", encoded = true) extensions: String,
    ): Response<String>
}
