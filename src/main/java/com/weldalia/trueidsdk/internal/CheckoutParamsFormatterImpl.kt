/*
 * Builds a checkout URL by taking the partner checkout URI from the configs model and appending
 * the request fields as a query string. The request is first flattened into an ordered map, null
 * fields are dropped, and the rest are joined as key=value pairs. A null request, or one whose
 * fields are all null, yields the bare URI.
 */
package com.weldalia.trueidsdk.internal

import com.weldalia.trueidsdk.customer.domain.model.CheckoutParametersRequest

/**
 * Implementation of [CheckoutParamsFormatter].
 *
 * Uses [ConfigsModelRepository] to retrieve the base checkout URI and
 * converts a [CheckoutParametersRequest] into a URL with query parameters.
 *
 * @property configsModelRepository Repository for retrieving config values such as checkout URI.
 */
internal class CheckoutParamsFormatterImpl(
    private val configsModelRepository: ConfigsModelRepository
) : CheckoutParamsFormatter {

    /**
     * Formats the provided [request] into a checkout URL.
     *
     * This method retrieves the base checkout URI from [configsModelRepository]
     * and appends the query parameters from [request].
     *
     * @param request The parameters to include in the checkout URL.
     * @return The fully formatted checkout URL.
     */
    override fun formatParams(request: CheckoutParametersRequest?): String {
        // The base URI is read on every call, so a config change shows up in the next URL built.
        return buildUrl(
            base = configsModelRepository.getConfigs().partner.uriCheckout,
            params = request.toMap()
        )
    }

    /**
     * Converts a [CheckoutParametersRequest] object into a map of query parameters.
     * A null request gives an empty map.
     */
    private fun CheckoutParametersRequest?.toMap(): Map<String, String?> = LinkedHashMap<String, String?>().apply {
        // LinkedHashMap keeps insertion order, so query keys always appear as productCode, cms_id,
        // offer_code, callback, callback_cancel.
        this@toMap?.also {
            put("productCode", it.productCode)
            put("cms_id", it.cmsId)
            put("offer_code", it.offerCode)
            put("callback", it.callback)
            put("callback_cancel", it.callbackCancel)
        }
    }

    /**
     * Appends query parameters to the given [base] URL.
     *
     * Only non-null values are added. If no parameters are present,
     * the base URL is returned unchanged.
     *
     * @param base The base URL to append parameters to.
     * @param params The map of query parameters.
     * @return The full URL including query string if any.
     */
    private fun buildUrl(
        base: String,
        params: Map<String, String?>,
    ): String {
        val filteredParams = params
            .filterValues { it != null }

        // Example: productCode "P1", cmsId null and offerCode "O2" give
        // "productCode=P1&offer_code=O2".
        val queryString = filteredParams.entries.joinToString("&") { (key, value) ->
            "$key=$value"
        }

        // An empty query string means every value was null, so no dangling "?" is appended.
        return if (queryString.isNotEmpty()) {
            "$base?$queryString"
        } else {
            base
        }
    }
}
