/*
 * Relays every mapping callback, one to one and unchanged, to the wrapped listener.
 */
package com.weldalia.authentication.presentation

/**
 * Forwards mapping callbacks to [listener].
 */
internal class IdentificationForwarder(
    private val listener: IdentificationListener
) : IdentificationListener {
    override fun onMappingAlready() {
        listener.onMappingAlready()
    }

    override fun onMappingSuccess() {
        listener.onMappingSuccess()
    }

    /**
     * A null error is passed on as null, and no default message is filled in here.
     */
    override fun onMappingFailed(error: String?) {
        listener.onMappingFailed(error)
    }

    override fun onMappingCancel() {
        listener.onMappingCancel()
    }
}
