/*
 * Bridges flow-based sources to the SDK's listener callbacks. Each observe or post method runs its
 * source flow on the main dispatcher, forwards every emitted value to the listener's onSuccess,
 * and turns a failure into onError through ErrorMapper. Collection starts with launchIn on the
 * class itself as the coroutine scope, so it lasts only as long as that scope. getCheckoutUrl is
 * the one synchronous call, returning the formatter's string directly.
 */
package com.weldalia.trueidsdk.internal

import com.weldalia.trueidsdk.customer.BindingListener
import com.weldalia.trueidsdk.customer.RequestOrdersListener
import com.weldalia.trueidsdk.customer.SubscribersListener
import com.weldalia.trueidsdk.customer.SubscriptionsListener
import com.weldalia.trueidsdk.customer.TruePointListener
import com.weldalia.trueidsdk.customer.domain.model.BindingData
import com.weldalia.trueidsdk.customer.domain.model.CheckoutParametersRequest
import com.weldalia.trueidsdk.customer.domain.model.SubscriberData
import com.weldalia.trueidsdk.customer.domain.model.SubscriptionData
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Each call to an observe or post method launches a new, independent collection, so calling one
 * twice gives the listener two streams of callbacks.
 */
internal class CustomerRepository(
    private val getSubscribersUseCase: LoginFlowSource<List<SubscriberData>>,
    private val getBindingUseCase: FlowQuery<List<BindingData>>,
    private val getSubscriptionsUseCase: ItemFlowSource<List<SubscriptionData>>,
    private val getCheckoutUrlUseCase: CheckoutParamsFormatter,
    private val postOrdersUseCase: PairFlowSource<String>,
    private val getTrueYouPointUseCase: ListFlowSource<String>,
    private val coroutineDispatcher: DispatcherProvider
) : ScopedViewModel() {
    fun observeSubscribers(token: String?, authLevelHint: String?, listener: SubscribersListener) {
        // flowOn affects only the operators above it, so the source runs on main while onEach and
        // catch run in the launching scope's context.
        getSubscribersUseCase
            .observeLogin(token, authLevelHint)
            .flowOn(coroutineDispatcher.getMain())
            .onEach {
                listener.onSuccess(it)
            }
            .catch {
                // Because catch comes after onEach, an exception thrown by listener.onSuccess is
                // also caught here and reported through onError; once caught, the flow completes
                // and no further values arrive.
                listener.onError(
                    ErrorMapper.toTrueIdError(it.message)
                )
            }.launchIn(this)
    }

    fun observeBindings(token: String?, listener: BindingListener) {
        getBindingUseCase
            .queryFlow(token)
            .flowOn(coroutineDispatcher.getMain())
            .onEach {
                listener.onSuccess(it)
            }
            .catch {
                listener.onError(
                    ErrorMapper.toTrueIdError(it.message)
                )
            }.launchIn(this)
    }

    fun observeSubscriptions(token: String?, listener: SubscriptionsListener) {
        getSubscriptionsUseCase
            .observeItem(token)
            .flowOn(coroutineDispatcher.getMain())
            .onEach {
                listener.onSuccess(it)
            }
            .catch {
                listener.onError(
                    ErrorMapper.toTrueIdError(it.message)
                )
            }.launchIn(this)
    }

    fun getCheckoutUrl(checkoutParametersRequest: CheckoutParametersRequest?): String {
        // Runs on the caller's thread with no flow or dispatcher switch, and a null request is
        // passed to the formatter as it is.
        return getCheckoutUrlUseCase.formatParams(checkoutParametersRequest)
    }

    fun postOrders(
        apiKey: String,
        requestBody: String,
        listener: RequestOrdersListener
    ) {
        postOrdersUseCase
            .observeCombined(apiKey, requestBody)
            .flowOn(coroutineDispatcher.getMain())
            .catch {
                // Here catch comes before onEach, so it handles only failures from the source; an
                // exception thrown inside onSuccess is not passed to onError.
                listener.onError(
                    ErrorMapper.toTrueIdError(it.message)
                )
            }
            .onEach {
                listener.onSuccess(it)
            }.launchIn(this)
    }

    fun observeTruePoints(extensions: String, listener: TruePointListener) {
        getTrueYouPointUseCase
            .observeSearchResults(extensions)
            .flowOn(coroutineDispatcher.getMain())
            .catch {
                // Same order as postOrders: only source failures reach onError.
                listener.onError(
                    ErrorMapper.toTrueIdError(it.message)
                )
            }
            .onEach {
                listener.onSuccess(it)
            }.launchIn(this)
    }
}
