/*
 * Exposes four Flow lookups, keyed by subscriber and client IDs, a receipt ID, a subscriber ID or
 * a subscription ID.
 */
package com.weldalia.trueidsdk.internal;

import kotlinx.coroutines.flow.Flow;

public interface DataFlowSource {
    Flow observeRelated(String subscriberId, String clientId);

    Flow observeList(String receiptId);

    Flow observeHistory(String subscriberId);

    Flow observeDetail(String subscriptionId);
}
