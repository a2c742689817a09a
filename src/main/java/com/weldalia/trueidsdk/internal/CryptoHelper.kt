/*
 * Encrypts and decrypts strings through a new CryptLibImpl on each call, with both directions
 * using the same fixed key string, so decrypt reverses output from encrypt.
 */
package com.weldalia.trueidsdk.internal

import com.weldalia.authentication.internal.dataencryption.utils.crypt.CryptLibImpl

internal object CryptoHelper {

    fun encrypt(data: String): String {
        return CryptLibImpl().encryptPlainTextWithRandomIV(
            data,
            "ENCRYPTION_KEY_PLACEHOLDER"
        )
    }

    fun decrypt(data: String): String {
        return CryptLibImpl().decryptCipherTextWithRandomIV(
            data,
            "ENCRYPTION_KEY_PLACEHOLDER"
        )
    }
}
