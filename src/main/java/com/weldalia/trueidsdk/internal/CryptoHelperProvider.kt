/*
 * Hands out CryptoHelper through a lazy holder, so every getCryptoHelper call returns the same
 * object.
 */
package com.weldalia.trueidsdk.internal

import com.weldalia.authentication.internal.dataencryption.utils.crypt.CryptLibImpl

internal object CryptoHelperProvider {

    fun getCryptoHelper(): CryptoHelper {
        return cryptoHelperLazy.value
    }

    private val cryptLibLazy = lazy {
        CryptLibImpl()
    }

    private val cryptoHelperLazy = lazy {
        CryptoHelper
    }
}
