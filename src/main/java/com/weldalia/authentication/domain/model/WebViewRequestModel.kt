/*
 * Pairs a URL with the header name-value pairs to send when requesting it.
 */
package com.weldalia.authentication.domain.model

data class WebViewRequestModel(
    val url: String,
    val header: Map<String, String>
)
