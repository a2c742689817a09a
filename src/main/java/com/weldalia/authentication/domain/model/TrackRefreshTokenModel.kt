/*
 * A refresh-token state for analytics: the event name, the exception text and the trace id.
 */
package com.weldalia.authentication.domain.model

data class TrackRefreshTokenModel(
    val eventName: String,
    val ex: String?,
    val traceId: String?,
)
