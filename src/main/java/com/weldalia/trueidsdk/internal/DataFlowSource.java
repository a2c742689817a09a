/*
 * Exposes four Flow lookups, keyed by subscriber and client IDs, a receipt ID, a subscriber ID or
 * a subscription ID.
 */
package com.weldalia.trueidsdk.internal;

import com.weldalia.trueidsdk.customer.data.model.response.BindingResponse;
import com.weldalia.trueidsdk.customer.data.model.response.SubscriberResponse;
import com.weldalia.trueidsdk.customer.data.model.response.SubscriptionResponse;

import kotlinx.coroutines.flow.Flow;

public interface DataFlowSource {
    Flow<SubscriberResponse> observeRelated(String subscriberId, String clientId);

    Flow<SubscriptionResponse> observeList(String receiptId);

    Flow<String> observeHistory(String subscriberId);

    Flow<BindingResponse> observeDetail(String subscriptionId);
}
