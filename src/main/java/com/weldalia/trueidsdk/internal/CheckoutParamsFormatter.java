package com.weldalia.trueidsdk.internal;

import com.weldalia.trueidsdk.customer.domain.model.CheckoutParametersRequest;

public interface CheckoutParamsFormatter {
    /**
     * Format checkout parameters.
     * @param request Checkout parameters
     */
    String formatParams(CheckoutParametersRequest request);
}
