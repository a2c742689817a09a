/*
 * Handles a JavaScript call from its params string and returns the result through callback rather
 * than as a return value.
 */
package com.weldalia.authentication.javascript

interface JavaScriptHandler {
    fun handleJavaScript(params: String, callback: (String) -> Unit)
}
