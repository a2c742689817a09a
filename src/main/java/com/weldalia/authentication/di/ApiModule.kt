/*
 * Builds the Retrofit services used by the authentication code, one per property, each created on
 * first read and then reused. Every service gets the same AuthBaseHttpClient.authOkHttpClient and
 * the same NetworkModule converter and call-adapter factories, bundled through
 * ApiScalarsAndGsonBuilder. The services differ only in their interface type and base URL. authApi
 * and exchangeApi both expose AuthInterface but point at different base URLs, so which server a
 * call reaches depends on which property the caller reads.
 */
package com.weldalia.authentication.di

import com.weldalia.authentication.BuildConfig
import com.weldalia.authentication.data.api.ApiScalarsAndGsonBuilder
import com.weldalia.authentication.data.api.AuthBaseHttpClient
import com.weldalia.authentication.data.api.AuthInterface
import com.weldalia.authentication.data.api.ConfigAuthorizationInterface
import com.weldalia.authentication.data.api.ProfileInterface
import com.weldalia.authentication.data.api.SubscriberInterface
import com.weldalia.authentication.internal.core.api.di.NetworkModule
import retrofit2.Retrofit

object ApiModule {

    /**
     * Kotlin's lazy uses a synchronized mode by default, so this block runs once, on the first
     * read from any thread, and later reads return the same service. The base URL ends in a slash,
     * which Retrofit needs so that relative endpoint paths resolve under v4/ instead of replacing
     * it.
     */
    val authApi: AuthInterface by lazy {
        val builder = ApiScalarsAndGsonBuilder(
            AuthBaseHttpClient.authOkHttpClient,
            NetworkModule.gsonConverterFactory,
            NetworkModule.scalarsConverterFactory,
            NetworkModule.errorHandlingCallAdapterFactory
        )
        // Converter order matters here. Retrofit asks the factories in the order they were added,
        // and the Gson converter accepts any type. The scalars converter must therefore come
        // first, so that String and primitive bodies are not parsed as JSON.
        Retrofit.Builder()
            .client(builder.okHttpClient)
            .baseUrl("https://auth.example/v4/")
            .addConverterFactory(builder.scalarsConverterFactory)
            .addConverterFactory(builder.gsonConverterFactory)
            .addCallAdapterFactory(builder.errorHandlingAdapterFactory)
            .build()
            .create(AuthInterface::class.java)
    }

    /**
     * This uses the same AuthInterface as authApi but targets the RECAPTCHA_V3_AUTH_URL base URL,
     * which is set at build time. A caller chooses the server by choosing the property.
     */
    val exchangeApi: AuthInterface by lazy {
        val builder = ApiScalarsAndGsonBuilder(
            AuthBaseHttpClient.authOkHttpClient,
            NetworkModule.gsonConverterFactory,
            NetworkModule.scalarsConverterFactory,
            NetworkModule.errorHandlingCallAdapterFactory
        )
        Retrofit.Builder()
            .client(builder.okHttpClient)
            .baseUrl(BuildConfig.RECAPTCHA_V3_AUTH_URL)
            .addConverterFactory(builder.scalarsConverterFactory)
            .addConverterFactory(builder.gsonConverterFactory)
            .addCallAdapterFactory(builder.errorHandlingAdapterFactory)
            .build()
            .create(AuthInterface::class.java)
    }

    /**
     * It shares its base URL with exchangeApi but builds a separate Retrofit instance, still
     * passing in the same authOkHttpClient and factories.
     */
    val configAuthorizationInterface: ConfigAuthorizationInterface by lazy {
        val builder = ApiScalarsAndGsonBuilder(
            AuthBaseHttpClient.authOkHttpClient,
            NetworkModule.gsonConverterFactory,
            NetworkModule.scalarsConverterFactory,
            NetworkModule.errorHandlingCallAdapterFactory
        )
        Retrofit.Builder()
            .client(builder.okHttpClient)
            .baseUrl(BuildConfig.RECAPTCHA_V3_AUTH_URL)
            .addConverterFactory(builder.scalarsConverterFactory)
            .addConverterFactory(builder.gsonConverterFactory)
            .addCallAdapterFactory(builder.errorHandlingAdapterFactory)
            .build()
            .create(ConfigAuthorizationInterface::class.java)
    }

    val profileApi: ProfileInterface by lazy {
        val builder = ApiScalarsAndGsonBuilder(
            AuthBaseHttpClient.authOkHttpClient,
            NetworkModule.gsonConverterFactory,
            NetworkModule.scalarsConverterFactory,
            NetworkModule.errorHandlingCallAdapterFactory
        )
        Retrofit.Builder()
            .client(builder.okHttpClient)
            .baseUrl(BuildConfig.API_V3_AUTH_URL)
            .addConverterFactory(builder.scalarsConverterFactory)
            .addConverterFactory(builder.gsonConverterFactory)
            .addCallAdapterFactory(builder.errorHandlingAdapterFactory)
            .build()
            .create(ProfileInterface::class.java)
    }

    val subscriberApi: SubscriberInterface by lazy {
        val builder = ApiScalarsAndGsonBuilder(
            AuthBaseHttpClient.authOkHttpClient,
            NetworkModule.gsonConverterFactory,
            NetworkModule.scalarsConverterFactory,
            NetworkModule.errorHandlingCallAdapterFactory
        )
        Retrofit.Builder()
            .client(builder.okHttpClient)
            .baseUrl("https://subscriber-api.example/")
            .addConverterFactory(builder.scalarsConverterFactory)
            .addConverterFactory(builder.gsonConverterFactory)
            .addCallAdapterFactory(builder.errorHandlingAdapterFactory)
            .build()
            .create(SubscriberInterface::class.java)
    }
}
