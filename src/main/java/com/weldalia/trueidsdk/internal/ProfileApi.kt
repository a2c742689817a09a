/*
 * Declares Retrofit calls that POST form-encoded ip_address and latlong fields to a full URL
 * supplied by the caller. They return either a parsed ProfileResponse or the raw body text.
 */
package com.weldalia.trueidsdk.internal

import com.weldalia.authentication.data.model.response.ProfileResponse
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Url

interface ProfileApi {
    /**
     * Returning Response means HTTP error statuses come back as a result to inspect rather than as
     * exceptions; network failures still throw.
     */
    @FormUrlEncoded
    @POST
    suspend fun fetchProfile(
        @Url url: String,
        @Field("ip_address") ipAddress: String,
        @Field("latlong") latLng: String
    ): Response<ProfileResponse>

    /**
     * Fetches the response body from a profile endpoint as a plain string.
     *
     * @param url The URL of the profile endpoint
     * @param ipAddress The IP address sent as `ip_address`
     * @param latLng The location sent as `latlong`
     * @return Response containing the raw string response body
     */
    @FormUrlEncoded
    @POST
    suspend fun fetchProfileRaw(
        @Url url: String,
        @Field("ip_address") ipAddress: String,
        @Field("latlong") latLng: String
    ): Response<String>
}
