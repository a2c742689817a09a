/*
 * Fetches subscribers for a partner code from a caller-supplied full URL. The refresh and status
 * parameters are optional, and Retrofit leaves them out of the query when null.
 */
package com.weldalia.authentication.data.api

import com.weldalia.authentication.data.model.response.SubscriberResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Url

interface SubscriberInterface {
    @GET
    suspend fun getSubscribers(

        @Url url: String,
        @Query("partner_code") partnerCode: String,
        @Query("refresh") refresh: String?,
        @Query("status") status: String?
    ): Response<SubscriberResponse>
}
