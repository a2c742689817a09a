/*
 * Checks network reachability by opening a TCP socket to a host and port on the IO dispatcher:
 * 8.8.8.8:53 unless the system properties trueid.connectivity.host and trueid.connectivity.port
 * name another. It returns true when the connection succeeds within the timeout. Connection failures
 * are logged and give false. ErrorHandler is added to the same context and reports any exception
 * handed to it.
 */
package com.weldalia.trueidsdk.internal

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

internal class InternetConnectionUseCase : SuspendAwaiter {

    companion object {
        private const val DNS: String = "8.8.8.8"
        private const val PORT: Int = 53
        /**
         * Connect timeout in milliseconds.
         */
        private const val TIMEOUT: Int = 1500
    }

    private val exceptionHandler: CoroutineExceptionHandler = ErrorHandler(CoroutineExceptionHandler)

    /**
     * Only IOException maps to false; any other exception propagates out of withContext.
     */
    override suspend fun awaitResult(): Boolean = withContext(Dispatchers.IO + exceptionHandler) {
        val socket = Socket()
        try {
            val host = System.getProperty("trueid.connectivity.host", DNS)
            socket.connect(InetSocketAddress(host, Integer.getInteger("trueid.connectivity.port", PORT)), TIMEOUT)
            return@withContext true
        } catch (e: IOException) {
            Timber.e(e)
            return@withContext false
        } finally {
            // Closing in finally releases the socket on both success and failure.
            socket.close()
        }
    }

    /**
     * Registered under CoroutineExceptionHandler's key, so in a combined context it takes the
     * place of any other handler with that key.
     */
    class ErrorHandler(key: CoroutineExceptionHandler.Key) :
        AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            AuthErrorReporter.record(
                Exception(exception),
                mapOf(
                    "Key" to "InternetConnectionUseCase.execute()",
                    "Value" to "Problem with Coroutine caused by $exception in context $context"
                )
            )
        }
    }
}
