/*
 * Told when a single sign-on completes and when the session is revoked.
 */
package com.weldalia.authentication.presentation

interface SingleSignOnListener {
    fun onCompleted()
    fun onRevoke()
}
