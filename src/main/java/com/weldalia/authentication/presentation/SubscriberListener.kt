/*
 * Callback that receives either a list of subscribers or an error.
 */
package com.weldalia.authentication.presentation

import com.weldalia.authentication.domain.model.SubscriberModel

interface SubscriberListener {
    fun onSuccess(list: List<SubscriberModel>)
    /**
     * Message may be null, so implementations must handle its absence.
     */
    fun onError(message: String?)
}
