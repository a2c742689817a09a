/*
 * Contract for loading subscribers as a flow, with optional refresh and status arguments that
 * default to null.
 */
package com.weldalia.authentication.data.repository

import com.weldalia.authentication.data.model.response.SubscriberResponse
import kotlinx.coroutines.flow.Flow

interface SubscriberRepository {
    fun getSubscribers(
        refresh: String? = null,
        status: String? = null
    ): Flow<SubscriberResponse>
}
