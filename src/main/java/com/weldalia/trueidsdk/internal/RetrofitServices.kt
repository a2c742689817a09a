/*
 * Builds two Retrofit services on first access: one for customer data over the API client and one
 * for subscription feeds over the webview client. Each reads ApiClients only when first
 * used.
 */
package com.weldalia.trueidsdk.internal

import retrofit2.Retrofit

internal object RetrofitServices {

    private val customerApiLazy: Lazy<CustomerApi> =
        lazy {
            val clients = ApiClients
            Retrofit
                .Builder()
                .client(clients.getHTTP3Client())
                .baseUrl("https://partner-customer-api.example/")
                .addConverterFactory(clients.getScalarsConverterFactory())
                .addConverterFactory(clients.getGsonConverterFactory())
                .build()
                .create(CustomerApi::class.java)
        }

    private val subscriptionApiLazy: Lazy<FeedDataSource> =
        lazy {
            val clients = ApiClients
            Retrofit
                .Builder()
                .client(clients.getWebViewClient())
                .baseUrl("https://subscription-b2b-api.example/")
                .addConverterFactory(clients.getScalarsConverterFactory())
                .addConverterFactory(clients.getGsonConverterFactory())
                .build()
                .create(FeedDataSource::class.java)
        }

    val customerApi: CustomerApi get() = customerApiLazy.value
    val subscriptionApi: FeedDataSource get() = subscriptionApiLazy.value
}
