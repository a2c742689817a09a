/*
 * Turns strings into Base64 text with Triple DES under a key derived from a fixed secret, and
 * turns that text back into strings. Other methods delegate to CryptLibImpl with the HASH value,
 * or produce a SHA-256 hex digest. decrypt expects exactly the Base64 form that encrypt returns.
 */
package com.weldalia.authentication.internal.dataencryption.utils.crypt

import android.util.Base64
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

object Cryptography {

    private const val KEY_LENGTH = 24
    private const val KEY_TRANSFORMATION = "DESede/ECB/PKCS7Padding"
    private const val KEY_ALGORITHM_MD = "SHA-1"
    private const val KEY_ALGORITHM_SECRET = "DESede"
    private const val KEY_ALGORITHM_SHA_256 = "SHA-256"
    private const val KEY_SECRET = "YOUR_KEY_SECRET"
    private const val HASH = "YOUR_HASH_KEY"

    fun encrypt(data: String):String {
        val cipher = Cipher.getInstance(KEY_TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, getSecretKey())
        // toByteArray and String() both use UTF-8, so a round trip through encrypt and decrypt
        // keeps non-ASCII text.
        val plainTextBytes = data.toByteArray()
        val buf = cipher.doFinal(plainTextBytes)
        // Base64.DEFAULT breaks the output into lines of 76 characters, and decode with the same
        // flag accepts these line breaks.
        val base64Bytes = Base64.encode(buf, Base64.DEFAULT)
        return String(base64Bytes)
    }

    fun decrypt(data: String):String {
        val message = Base64.decode(data.toByteArray(), Base64.DEFAULT)
        val decipher = Cipher.getInstance(KEY_TRANSFORMATION)
        decipher.init(Cipher.DECRYPT_MODE, getSecretKey())
        // doFinal throws if the padding check fails, for example when the input was altered. The
        // exception propagates to the caller.
        val plainText = decipher.doFinal(message)
        return String(plainText)
    }

    fun encryptLibs(data: String):String {
       // Each call creates a new CryptLibImpl, and both library methods pass the same HASH.
       return CryptLibImpl().encryptPlainTextWithRandomIV(data, HASH)
    }

    fun decryptLibs(data: String):String {
        return CryptLibImpl().decryptCipherTextWithRandomIV(data, HASH)
    }

    fun hash(data: String): String {
        val digest = MessageDigest.getInstance(KEY_ALGORITHM_SHA_256)
        val bytes = digest.digest(data.toByteArray())
        // Each byte becomes two lowercase hex digits, with negative bytes printed as their
        // unsigned value, so -1 becomes "ff". The 32 digest bytes give 64 characters.
        return bytes.joinToString("") {
            "%02x".format(it)
        }
    }

    // 3DES key: SHA-1 digest of the secret, padded to 24 bytes
    private fun getSecretKey(): SecretKey {
        val md = MessageDigest.getInstance(KEY_ALGORITHM_MD)
        val digestOfPassword = md.digest(KEY_SECRET.toByteArray())
        // SHA-1 yields 20 bytes, and copyOf appends four zero bytes to reach the 24 bytes that
        // DESede uses.
        val keyBytes = digestOfPassword.copyOf(KEY_LENGTH)
        return SecretKeySpec(keyBytes, KEY_ALGORITHM_SECRET)
    }
}
