/*
 * Next steps that BaseAuthWebView.onRedirect derives from a redirect protocol.
 */
package com.weldalia.authentication.presentation

internal enum class NextFunction {
    EXCHANGE_AUTH,
    EXCHANGE_CODE,
    MAPPING_SUCCESS,
    MAPPING_ALREADY,
    MAPPING_FAIL,
    MAPPING_CANCEL
}
