package com.weldalia.trueidsdk.internal

import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Url

/**
 * Declares Retrofit suspend GET calls that return response bodies as strings: one per-environment
 * config file, two fixed JSON files, and a call to any given URL.
 */
interface AuthApi {
    @GET("{environment}/Q1myl4xIXa.txt")
    suspend fun getEnvironmentConfig(
        @Path("environment") environment: String
    ): String

    @GET("AAA_GA.json")
    suspend fun getGaConfig(): String

    @GET("AAA_ERROR_CODE.json")
    suspend fun getErrorCodes(): String

    @GET
    suspend fun getByUrl(@Url url: String): String

}
