/*
 * Static entry point that forwards customer queries to one CustomerRepository, which ManagerModule
 * builds on first use and every later call shares. Each listener-based method first checks
 * AuthManager.isLoggedIn. When that is false, it reports a TrueIdError to the listener and returns
 * without touching the repository. Only getCheckoutUrl skips this check and returns its String
 * directly instead of using a listener.
 */
package com.weldalia.trueidsdk.customer

import com.weldalia.authentication.presentation.AuthManager
import com.weldalia.trueidsdk.common.TrueIdError
import com.weldalia.trueidsdk.customer.domain.model.CheckoutParametersRequest
import com.weldalia.trueidsdk.internal.CustomerRepository
import com.weldalia.trueidsdk.internal.ManagerModule

import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

object TrueIdSdkCustomerManager {

    /**
     * The default lazy mode is synchronized, so concurrent first calls build the repository once;
     * if createManager throws, nothing is cached and the next manager() call tries again.
     */
    private val managerLazy: Lazy<CustomerRepository> = lazy {
        ManagerModule.INSTANCE.createManager()
    }

    /**
     * No login check here; a null request is passed to the repository unchanged.
     */
    @JvmOverloads
    @JvmStatic
    fun getCheckoutUrl(request: CheckoutParametersRequest? = null): String {
        return manager().getCheckoutUrl(request)
    }

    /**
     * JvmOverloads gives Java callers getSubscribers(listener), getSubscribers(status, listener)
     * and getSubscribers(status, refresh, listener), with omitted arguments set to null.
     */
    @JvmOverloads
    @JvmStatic
    fun getSubscribers(
        status: String? = null,
        refresh: String? = null,
        listener: SubscribersListener
    ) {
        // When not logged in, the error reaches the listener on the calling thread before
        // returning, and this call never triggers creation of the repository.
        if (!AuthManager.isLoggedIn()) {
            listener.onError(error = TrueIdError(errorCode = "110001", errorMessage = "Please login before using function."))
            return
        }
        manager().observeSubscribers(status, refresh, listener)
    }

    @JvmOverloads
    @JvmStatic
    fun getBinding(status: String? = null, listener: BindingListener) {
        if (!AuthManager.isLoggedIn()) {
            listener.onError(error = TrueIdError(errorCode = "110001", errorMessage = "Please login before using function."))
            return
        }
        manager().observeBindings(status, listener)
    }

    @JvmOverloads
    @JvmStatic
    fun getSubscriptions(status: String? = null, listener: SubscriptionsListener) {
        if (!AuthManager.isLoggedIn()) {
            listener.onError(error = TrueIdError(errorCode = "110001", errorMessage = "Please login before using function."))
            return
        }
        manager().observeSubscriptions(status, listener)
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
        manager().postOrders(apiKey, requestBody, listener)
    }

    @JvmStatic
    fun getTruePoint(extensions: String, listener: TruePointListener) {
        if (!AuthManager.isLoggedIn()) {
            listener.onError(error = TrueIdError(errorCode = "110001", errorMessage = "Please login before using function."))
            return
        }
        manager().observeTruePoints(extensions, listener)
    }

    internal fun manager(): CustomerRepository {
        return managerLazy.value
    }
}
