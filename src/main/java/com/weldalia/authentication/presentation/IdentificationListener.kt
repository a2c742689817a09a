/*
 * Reports the identity mapping web view: mapped now, already mapped, failed with a message that may
 * be null, or cancelled.
 */
package com.weldalia.authentication.presentation

interface IdentificationListener {
    fun onMappingAlready()
    fun onMappingSuccess()
    fun onMappingFailed(error: String?)
    fun onMappingCancel()
}
