/*
 * The partner B2B order endpoint: posts the request body to the given URL with the given
 * Authorization value and returns the body as text.
 */
package com.weldalia.trueidsdk.internal

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Url

internal interface FeedDataSource {
    @POST
    suspend fun postOrder(
        @Url url: String,
        @Header("Authorization") apiKey: String,
        @Body requestBody: String
    ): Response<String>
}
