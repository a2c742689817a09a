/*
 * Puts the stored access token on each request as a bearer Authorization header; a request goes
 * out unchanged when no token is stored.
 */
package com.weldalia.authentication.data.api.interceptor

import com.weldalia.trueidsdk.internal.ServiceLocator
import okhttp3.Interceptor
import okhttp3.Response

internal class RequestTokenInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val accessToken = ServiceLocator.getStorage().getName()
        val request = if (accessToken.isNullOrEmpty()) {
            chain.request()
        } else {
            chain.request().newBuilder().header("Authorization", "Bearer $accessToken").build()
        }
        return chain.proceed(request)
    }
}
