/*
 * Checks internet reachability by opening a TCP connection to a fixed address on the DNS port on
 * the IO dispatcher, returning true if the connect succeeds in time and false on any IOException.
 */
package com.weldalia.authentication.domain.usecase

import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import timber.log.Timber

internal class InternetConnectionUseCaseImpl : InternetConnectionUseCase {

    private val handler = CoroutineExceptionHandler { _, _ -> }

    override suspend fun execute(): Boolean = withContext(Dispatchers.IO + handler) {

        return@withContext Socket().let { socket ->
            try {
                // Google DNS
                val inetSocketAddress = InetSocketAddress(CUSTOM_IP_ADDRESS, PORT)
                // Blocks up to TIMEOUT milliseconds; a timeout throws SocketTimeoutException, an
                // IOException, so it yields false.
                socket.connect(inetSocketAddress, TIMEOUT)
                true
            } catch (exception: IOException) {
                Timber.e(exception)
                false
            } finally {
                socket.close()
            }
        }
    }

    companion object {

        private const val CUSTOM_IP_ADDRESS = "8.8.8.8"
        private const val PORT = 53
        private const val TIMEOUT = 1500
    }
}
