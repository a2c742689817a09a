package com.weldalia.authentication.logging

/**
 * A host app's log sink, set with AuthManager.setAuthLogTree: receives the exceptions the SDK
 * handles, with attributes that describe each one.
 */
interface AuthLogTree {
    fun recordHandledException(exception: Exception, attributes: Map<String, String>)
}
