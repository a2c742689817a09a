/*
 * Holds four Retrofit services, each built on first access from a client and converter factories
 * supplied by ApiClients and then reused. Kotlin's lazy delegate is synchronized by default, so
 * concurrent first accesses still build one instance per property. The two TokenApi properties
 * share a base URL but differ in client and converters, so callers choose behaviour by picking the
 * property.
 */
package com.weldalia.trueidsdk.internal

import retrofit2.Retrofit

/**
 * Lazily created Retrofit API services.
 * Uses ApiClients for the underlying OkHttpClient instances and converter factories.
 */
internal object ApiServiceLocator {

    /** Token API on the HTTP/3 client with scalars and Gson converters. */
    val authApi: TokenApi by lazy {
        val clients = ApiClients
        // Retrofit asks converter factories in the order they were added, so the scalars factory
        // handles String and primitive bodies before Gson sees the rest.
        Retrofit.Builder()
            .client(clients.getHTTP3Client())
            .baseUrl("https://accounts.example/auth/v4/")
            .addConverterFactory(clients.getScalarsConverterFactory())
            .addConverterFactory(clients.getGsonConverterFactory())
            .build().create(TokenApi::class.java)
    }

    /**
     * API on the default client with the scalars converter. The system property trueid.assets.url,
     * when set, replaces its base URL; it is read once, when the service is first built.
     */
    val aaaApi: AuthApi by lazy {
        val clients = ApiClients
        Retrofit.Builder()
            .client(clients.getDefaultClient())
            .baseUrl(System.getProperty("trueid.assets.url", "https://assets.example/"))
            .addConverterFactory(clients.getScalarsConverterFactory())
            .build().create(AuthApi::class.java)
    }

    /** Token API on the web view client with the Gson converter only. */
    val authApiLite: TokenApi by lazy {
        val clients = ApiClients
        // With no scalars factory here, String bodies are also converted by Gson.
        Retrofit.Builder()
            .client(clients.getWebViewClient())
            .baseUrl("https://accounts.example/auth/v4/")
            .addConverterFactory(clients.getGsonConverterFactory())
            .build().create(TokenApi::class.java)
    }

    /** Data API on the HTTP/3 client with scalars and Gson converters. */
    val dataApi: ProfileApi by lazy {
        // Shares the HTTP/3 client and converter order of authApi but uses its own base path and
        // interface.
        val clients = ApiClients
        Retrofit.Builder()
            .client(clients.getHTTP3Client())
            .baseUrl("https://accounts.example/data/v4/")
            .addConverterFactory(clients.getScalarsConverterFactory())
            .addConverterFactory(clients.getGsonConverterFactory())
            .build().create(ProfileApi::class.java)
    }
}
