/*
 * Retrofit GETs returning raw text relative to the base URL: one file under an environment folder
 * and two JSON files.
 */
package com.weldalia.authentication.data.api

import retrofit2.http.GET
import retrofit2.http.Path

interface ConfigAuthorizationInterface {
    @GET("{environment}/Q1myl4xIXa.txt")
    suspend fun loadConfig(
        @Path("environment") environment: String
    ):String

    @GET("AAA_ERROR_CODE.json")
    suspend fun loadErrorCode(

    ):String

    @GET("AAA_GA.json")
    suspend fun loadGA(
    ):String

}
