package com.weldalia.trueidsdk.customer

import com.weldalia.authentication.presentation.AuthManager
import com.weldalia.trueidsdk.common.TrueIdError
import com.weldalia.trueidsdk.customer.domain.model.CheckoutParametersRequest
import com.weldalia.trueidsdk.internal.n1
import com.weldalia.trueidsdk.internal.s1

import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

/**
 * Entry point for customer calls; each one except getCheckoutUrl checks the login first.
 */
object TrueIdSdkCustomerManager {

    /**
     * Built once on first access; Kotlin's default lazy is synchronized, so concurrent first calls
     * share one instance.
     */
    private val managerLazy: Lazy<n1> = lazy {
        s1.a.a()
    }

    @JvmOverloads
    @JvmStatic
    fun getCheckoutUrl(request: CheckoutParametersRequest? = null): String {
        return manager().a(request)
    }

    /**
     * Because listener is last and required, Java sees getSubscribers(listener), (status,
     * listener) and (status, refresh, listener).
     */
    @JvmOverloads
    @JvmStatic
    fun getSubscribers(
        status: String? = null,
        refresh: String? = null,
        listener: SubscribersListener
    ) {
        // Fails with code 110001 before manager() is reached, so the manager is neither created
        // nor called while logged out.
        if (!AuthManager.isLoggedIn()) {
            listener.onError(error = TrueIdError(errorCode = "110001", errorMessage = "Please login before using function."))
            return
        }
        manager().a(status, refresh, listener)
    }

    @JvmOverloads
    @JvmStatic
    fun getBinding(status: String? = null, listener: BindingListener) {
        if (!AuthManager.isLoggedIn()) {
            listener.onError(error = TrueIdError(errorCode = "110001", errorMessage = "Please login before using function."))
            return
        }
        manager().a(status, listener)
    }

    @JvmOverloads
    @JvmStatic
    fun getSubscriptions(status: String? = null, listener: SubscriptionsListener) {
        if (!AuthManager.isLoggedIn()) {
            listener.onError(error = TrueIdError(errorCode = "110001", errorMessage = "Please login before using function."))
            return
        }
        manager().a(status, listener)
    }

    @JvmStatic
    fun requestOrders(
        apiKey: String,
        requestBody: String,
        listener: RequestOrdersListener
    ) {
        if (!AuthManager.isLoggedIn()) {
            listener.onError(error = TrueIdError(errorCode = "110001", errorMessage = "Please login before using function."))
            return
        }
        manager().a(apiKey, requestBody, listener)
    }

    @JvmStatic
    fun getTruePoint(extensions: String, listener: TruePointListener) {
        if (!AuthManager.isLoggedIn()) {
            listener.onError(error = TrueIdError(errorCode = "110001", errorMessage = "Please login before using function."))
            return
        }
        manager().a(extensions, listener)
    }

    fun manager(): n1 {
        return managerLazy.value
    }
}
