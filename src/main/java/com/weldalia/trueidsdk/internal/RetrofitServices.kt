/*
 * Builds two Retrofit services on first access: one for customer data over the API client and one
 * for subscription feeds over the webview client. Each reads ApiClients.instance only when first
 * used.
 */
package com.weldalia.trueidsdk.internal

import retrofit2.Retrofit

internal object RetrofitServices {

    private val customerApiLazy: Lazy<CustomerApi> =
        lazy {
            val clients = ApiClients.instance
            Retrofit
                .Builder()
                .client(clients.apiClient)
                .baseUrl("https://partner-customer-api.example/")
                .addConverterFactory(clients.scalarsConverterFactory)
                .addConverterFactory(clients.gsonConverterFactory)
                .build()
                .create(CustomerApi::class.java)
        }

    private val subscriptionApiLazy: Lazy<FeedDataSource> =
        lazy {
            val clients = ApiClients.instance
            Retrofit
                .Builder()
                .client(clients.webviewClient)
                .baseUrl("https://subscription-b2b-api.example/")
                .addConverterFactory(clients.scalarsConverterFactory)
                .addConverterFactory(clients.gsonConverterFactory)
                .build()
                .create(FeedDataSource::class.java)
        }

    val customerApi: CustomerApi get() = customerApiLazy.value
    val subscriptionApi: FeedDataSource get() = subscriptionApiLazy.value
}
