/*
 * Forwards handled exceptions and their attributes to a log tree set at runtime. Until setLogTree
 * receives a non-null tree, or after it is cleared with null, record does nothing.
 */
package com.weldalia.trueidsdk.internal

import com.weldalia.authentication.logging.AuthLogTree

internal object AuthErrorReporter {
    private var logTree: AuthLogTree? = null

    @JvmStatic
    fun setLogTree(value: AuthLogTree?) {
        logTree = value
    }

    @JvmStatic
    fun record(
        exceptionToHandle: Exception,
        exceptionAttributes: Map<String, String>
    ) {
        logTree?.recordHandledException(exceptionToHandle, exceptionAttributes)
    }

    @JvmStatic
    fun record(exception: Exception, key: String, value: String) {
        // Packs the single pair into a map under the keys Key and Value.
        record(exception, mapOf("Key" to key, "Value" to value))
    }

    // The names the callers use for the two forms above.
    @JvmStatic
    fun recordException(exception: Exception, metadata: Map<String, String>) = record(exception, metadata)

    @JvmStatic
    fun recordException(exception: Exception, key: String, value: String) = record(exception, key, value)

    @JvmStatic
    fun recordExceptionWithAttribute(error: Throwable, fileName: String, methodName: String) =
        record(error as? Exception ?: Exception(error), fileName, methodName)
}
