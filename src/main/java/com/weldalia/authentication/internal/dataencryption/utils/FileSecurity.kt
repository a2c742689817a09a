/*
 * Writes and reads named files under the local storage path of ContextDataProvider, building each
 * path through createFile. A read that fails falls back to the packaged asset of the same name. A
 * write that fails is logged and returns false instead of throwing.
 */
package com.weldalia.authentication.internal.dataencryption.utils

import androidx.annotation.VisibleForTesting
import com.weldalia.authentication.internal.core.provider.ContextDataProvider
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import timber.log.Timber

object FileSecurity {

    fun writeFile(
        contextDataProvider: ContextDataProvider,
        fileName: String,
        byteArray: ByteArray
    ): Boolean {
        return try {
            val file = createFile(contextDataProvider.getLocalStorageAbsolutePath(), fileName)
            // Passing false to FileOutputStream truncates an existing file, so the content is
            // replaced rather than appended. The use block closes the stream even if the write
            // throws.
            BufferedOutputStream(FileOutputStream(file, false)).use {
                it.write(byteArray)
                it.flush()
            }

            Timber.d("Created $fileName file success.")
            // Success is judged after the stream is closed, so an empty byteArray returns false
            // even though no error occurred.
            file.exists() && file.length() > 0
        } catch (e: FileNotFoundException) {
            Timber.e("read FileNotFoundException : $e")
            false
        } catch (e: IOException) {
            Timber.e("read IOException : $e")
            false
        }
    }

    // Falls back to the bundled asset when the local file can't be read
    fun readFile(contextDataProvider: ContextDataProvider, fileName: String): String {
        return try {
            // readText decodes the bytes as UTF-8, which is the default charset of Kotlin's
            // bufferedReader.
            FileInputStream(
                createFile(
                    contextDataProvider.getLocalStorageAbsolutePath(),
                    fileName
                )
            ).bufferedReader().use { it.readText() }
        } catch (e: FileNotFoundException) {
            Timber.e("read FileNotFoundException : $e")
            // An exception thrown while reading the asset is not caught here and reaches the
            // caller.
            readAssetsFile(contextDataProvider, fileName)
        } catch (e: IOException) {
            Timber.e("read IOException : $e")
            readAssetsFile(contextDataProvider, fileName)
        } catch (e: Exception) {
            Timber.e("read Exception : $e")
            readAssetsFile(contextDataProvider, fileName)
        }
    }

    fun readAssetsFile(contextDataProvider: ContextDataProvider, fileName: String): String {
        // The asset is looked up by the same fileName that was used for local storage.
        val ips =
            contextDataProvider.getAssets().open(fileName)
        return ips.bufferedReader().use { it.readText() }
    }

    fun isFileExists(contextDataProvider: ContextDataProvider, fileName: String?): Boolean {
        return createFile(contextDataProvider.getLocalStorageAbsolutePath(),
            fileName).exists()
    }

    @VisibleForTesting
    fun createFile(path: String, fileName: String?): File {
        // The parts are joined with one slash, and a null fileName is appended as the text null.
        // For example, "/data" with null gives "/data/null".
        val pathName = path+"/"+fileName
        return File(pathName)
    }

}
