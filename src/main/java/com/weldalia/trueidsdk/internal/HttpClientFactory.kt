/*
 * Builds OkHttp clients that use one timeout, in seconds, for reads, writes and connects, and keep
 * no idle connections. An application interceptor adds default headers to every request.
 */
package com.weldalia.trueidsdk.internal

import java.util.concurrent.TimeUnit
import okhttp3.ConnectionPool
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response

internal object HttpClientFactory {

    fun createClient(timeout: Long): OkHttpClient {
        val timeoutUnit = TimeUnit.SECONDS
        // With zero idle connections allowed, each connection is evicted once its call ends, so
        // the five-minute keep-alive never holds an idle connection.
        return OkHttpClient()
            .newBuilder()
            .readTimeout(timeout, timeoutUnit)
            .writeTimeout(timeout, timeoutUnit)
            .connectTimeout(timeout, timeoutUnit)
            .connectionPool(
                ConnectionPool(
                    maxIdleConnections = 0,
                    keepAliveDuration = 5,
                    timeUnit = TimeUnit.MINUTES
                )
            )
            .protocols(listOf(Protocol.HTTP_1_1, Protocol.HTTP_2))
            .addInterceptor(::addDefaultHeaders)
            .build()
    }

    /**
     * header replaces any value the caller set under these names, and the User-Agent is fetched
     * from the device repository on every request.
     */
    private fun addDefaultHeaders(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()
            .header("Content-Type", "application/json")
            .header("x-sdk_version", "5.4.4")
            .header("User-Agent", RepositoryProvider.getDeviceRepository().getUserAgent())
            .build()
        return chain.proceed(request)
    }
}
