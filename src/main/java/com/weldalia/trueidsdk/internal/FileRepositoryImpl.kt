/*
 * Keeps strings encrypted on disk behind the CoroutineApiClient calls. fetchWithToken encrypts
 * content and writes it to a file named by the key, and fetchByKey reads that file back and
 * decrypts it. submitRequest tries the same read but falls back to decrypting the bundled asset of
 * the same name. Files sit at the path getPackageName() returns, joined with the name.
 */
package com.weldalia.trueidsdk.internal

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

internal class FileRepositoryImpl(
    private val contextDataProvider: ResourceProvider,
    private val cryptography: CryptoHelper
) : CoroutineApiClient {

    override suspend fun fetchWithToken(key: String, content: String): Boolean {
        val encryptedData = cryptography.encrypt(content)
        return writeFile(key, encryptedData.toByteArray())
    }

    suspend fun writeFile(name: String, content: ByteArray): Boolean {
        try {
            val fileOutput = getFile(contextDataProvider.getPackageName(), name)
            // Append is false, so each write replaces the whole file, and use closes the stream
            // even when write throws.
            BufferedOutputStream(FileOutputStream(fileOutput, false)).use { outputStream ->
                outputStream.write(content)
                outputStream.flush()
            }
            // Success means the file exists and is non-empty, so writing an empty array returns
            // false; any exception is reported and also yields false.
            return fileOutput.exists() && fileOutput.length() > 0
        } catch (e: Exception) {
            AuthErrorReporter.recordExceptionWithAttribute(e, "FileManagementRepositoryImpl", "writeFile")
        }
        return false
    }

    override suspend fun fetchByKey(key: String): String {
        return cryptography.decrypt(readFile(key))
    }

    suspend fun readFile(name: String): String {
        // A missing or unreadable file throws here, which submitRequest catches to reach the asset
        // fallback.
        val fileInput = getFile(contextDataProvider.getPackageName(), name)
        return fileInput.inputStream().readStream()
    }

    suspend fun readAssetFile(name: String): String {
        val file = contextDataProvider.getAssets().open(name).readStream()
        return cryptography.decrypt(file)
    }

    // Falls back to the bundled asset when the stored file can't be read
    override suspend fun submitRequest(params: String): String {
        try {
            return fetchByKey(params)
        } catch (e: Exception) {
            AuthErrorReporter.recordExceptionWithAttribute(e, "FileManagementRepositoryImpl", "readEncryptedFileWithFallback")
        }
        // A failure while reading or decrypting the asset is not caught and reaches the caller.
        return readAssetFile(params)
    }

    fun getFile(path: String, name: String) = File("$path/$name")

    fun InputStream.readStream() = bufferedReader().use { it.readText() }
}
