/*
 * Process-wide holder of OkHttp clients and Retrofit converter factories, each built on the first
 * call to its getter and then reused. Kotlin's default lazy is synchronized, so concurrent first
 * calls still build only one instance. The two config-driven clients read timeoutApiWebview once,
 * so later config changes don't reach them.
 */
package com.weldalia.trueidsdk.internal

import com.weldalia.authentication.data.api.interceptor.RequestTokenInterceptor
import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

object ApiClients {

    private val apiClientLazy: Lazy<OkHttpClient> = lazy {
        val rto = ServiceLocator.getConfigsModelRepository().getConfigs().timeoutApiWebview
        // Swaps in a dispatcher with maxRequests 1, so asynchronous calls through this client run
        // one at a time, and adds the token interceptor the other clients lack.
        HttpClientFactory.createClient(rto.toLong()).newBuilder()
            .dispatcher(Dispatcher().apply { maxRequests = 1 })
            .addInterceptor(RequestTokenInterceptor())
            .build()
    }

    private val webviewClientLazy: Lazy<OkHttpClient> = lazy {
        val rto = ServiceLocator.getConfigsModelRepository().getConfigs().timeoutApiWebview
        HttpClientFactory.createClient(rto.toLong()).newBuilder().build()
    }

    private val defaultClientLazy: Lazy<OkHttpClient> = lazy {
        // Fixed at 30 and independent of config.
        val rto = 30L
        HttpClientFactory.createClient(rto).newBuilder().build()
    }

    private val gsonConverterLazy: Lazy<GsonConverterFactory> = lazy {
        GsonConverterFactory.create()
    }

    private val scalarsConverterLazy: Lazy<ScalarsConverterFactory> = lazy {
        ScalarsConverterFactory.create()
    }

    fun getHTTP3Client() = apiClientLazy.value

    fun getWebViewClient() = webviewClientLazy.value

    fun getDefaultClient() = defaultClientLazy.value

    fun getScalarsConverterFactory() = scalarsConverterLazy.value

    fun getGsonConverterFactory() = gsonConverterLazy.value
}
