/*
 * Builds the OkHttp clients used for authentication calls. Each lazy property calls
 * createOkHttpClient once, on first access. As a result, baseOkHttpClient and authOkHttpClient are
 * two separate clients with identical settings but their own dispatchers and connection pools.
 * Every request passes through addHeaders, which sets JSON content type and SDK version headers,
 * and debug builds also log full request and response bodies.
 */
package com.weldalia.authentication.data.api

import com.weldalia.authentication.BuildConfig
import java.util.concurrent.TimeUnit
import okhttp3.ConnectionPool
import okhttp3.Dispatcher
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

object AuthBaseHttpClient {
    private const val MAX_REQUEST = 1
    private const val MAX_IDLE_CONNECTIONS = 0
    private const val KEEP_ALIVE_DURATION = 5L

    private fun createOkHttpClient(): OkHttpClient {
        val builder = OkHttpClient().newBuilder().apply {
            // A maxRequests of 1 makes each client's dispatcher run one asynchronous call at a
            // time and queue the rest.
            dispatcher(Dispatcher().also { it.maxRequests = MAX_REQUEST })
            readTimeout(30000L, TimeUnit.MILLISECONDS)
            writeTimeout(30000L, TimeUnit.MILLISECONDS)
            connectTimeout(30000L, TimeUnit.MILLISECONDS)
            // Allowing zero idle connections means connections are not kept for reuse once a call
            // completes.
            connectionPool(ConnectionPool(MAX_IDLE_CONNECTIONS, KEEP_ALIVE_DURATION, TimeUnit.MINUTES))
            protocols(listOf(Protocol.HTTP_1_1, Protocol.HTTP_2))

            addInterceptor { chain ->
                addHeaders(chain)
            }
            if (BuildConfig.DEBUG) {
                addInterceptor(HttpLoggingInterceptor().apply {
                    level = HttpLoggingInterceptor.Level.BODY
                })
            }
        }

        return builder.build()
    }

    private fun addHeaders(chain: Interceptor.Chain): Response {
        val requestBuilder = chain.request().newBuilder().apply {
            header("Content-Type", "application/json")
            header("x-sdk_version", "5.1.2-rc01")
        }

        return chain.proceed(requestBuilder.build())
    }

    val baseOkHttpClient: OkHttpClient by lazy {
        createOkHttpClient()
    }

    val authOkHttpClient: OkHttpClient by lazy {
        createOkHttpClient()
    }
}
