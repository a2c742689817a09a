/*
 * Stores an encrypted root-token file and per-package marker files in the shared Documents
 * directory. The app-specific external Documents directory is the fallback. Writes and token reads
 * try the shared location first and switch to the alternate on any exception. Existence checks
 * consult both places. Every path lookup goes through the directory helpers, which create missing
 * directories. As a result, even checks and reads create the folder tree. Marker files are named
 * after package names. Listing them deletes any marker whose package has no launch intent. The
 * token is Gson JSON of RootTokenModel passed through Cryptography.
 */
package com.weldalia.authentication.utils

import android.content.Context
import android.os.Environment
import androidx.annotation.VisibleForTesting
import com.google.gson.Gson
import com.weldalia.authentication.data.repository.AuthPreferenceRepository
import com.weldalia.authentication.domain.model.RootTokenModel
import com.weldalia.trueidsdk.internal.ResourceProvider
import com.weldalia.authentication.internal.dataencryption.utils.crypt.Cryptography
import timber.log.Timber
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

@Suppress("TooGenericExceptionCaught", "ThrowsCount")
internal class FileExternal(
    private val contextDataProvider: ResourceProvider,
    private val authPreferenceRepository: AuthPreferenceRepository
) {
    /**
     * True only when neither location holds a marker for a launchable package. Both listings prune
     * stale markers as a side effect.
     */
    fun isEmptyDirectory(): Boolean {
        return getListFileInExternalDirectory(contextDataProvider.getContext()).isEmpty() &&
            getAltListFileInExternalDirectory(contextDataProvider.getContext()).isEmpty()
    }

    fun isFilePackageExist(): Boolean {
        return getFilePackage(authPreferenceRepository.packageName).exists() ||
            getAltFilePackage(authPreferenceRepository.packageName).exists()
    }

    /**
     * An empty token file is deleted and treated as absent, so a zero-length leftover never counts
     * as a stored token.
     */
    fun isFileTokenExist(): Boolean {
        val fileToken = getFileToken()
        var isFileExists = fileToken.exists()
        if (isFileExists && fileToken.length() == 0L) {
            deleteFile(fileToken)
            isFileExists = false
        }

        val altFileToken = getAltFileToken()
        var isAltFileExists = altFileToken.exists()
        if (isAltFileExists && altFileToken.length() == 0L) {
            deleteFile(altFileToken)
            isAltFileExists = false
        }

        return isFileExists || isAltFileExists
    }

    /**
     * Each marker holds the write time in epoch milliseconds. Any exception on the primary write
     * triggers the alternate write. A failure there reaches the outer catches and is only logged.
     */
    fun writeFilePackage() {
        try {
            try {
                val filePackage = getFilePackage(authPreferenceRepository.packageName)
                filePackage.writeText(System.currentTimeMillis().toString())
                Timber.i("(AuthModule) writeFile \"${filePackage.name}\" is created")
            } catch (e: Exception) {
                val filePackage = getAltFilePackage(authPreferenceRepository.packageName)
                filePackage.writeText(System.currentTimeMillis().toString())
                Timber.e(e, "(AuthModule) writeAltFile \"${filePackage.name}\" is created")
            }
        } catch (e: IOException) {
            Timber.e(e, "(AuthModule) writeFile IOException : $e")
        } catch (e: Exception) {
            Timber.e(e, "(AuthModule) writeFile Exception : $e")
        }
    }

    fun deleteFileToken() {
        deleteFile(getFileToken())
        deleteFile(getAltFileToken())
    }

    /**
     * Any failure on the primary file, whether missing or undecryptable, falls back to the
     * alternate file. Suppose the primary's text reads but fails to decrypt and the alternate is
     * missing. The primary's raw encrypted text is then returned. If both files are missing, the
     * result is "".
     */
    fun readFileToken(): String {
        // Holds the last raw text read, returned when reading or decrypting fails
        var data = ""
        return try {
            try {
                val file = getFileToken()
                data = file.readText()
                Cryptography.decrypt(data)
            } catch (e: Exception) {
                Timber.e(e, "(AuthModule) readFile Exception : $e")
                val altFile = getAltFileToken()
                data = altFile.readText()
                Cryptography.decrypt(data)
            }
        } catch (e: FileNotFoundException) {
            Timber.e("(AuthModule) readFile FileNotFoundException : $e")
            data
        } catch (e: IOException) {
            Timber.e("(AuthModule) readFile IOException : $e")
            data
        } catch (e: Exception) {
            Timber.e("(AuthModule) readFile Exception : $e")
            data
        }
    }

    /**
     * Errors are logged, not thrown, so callers cannot tell whether either copy was written.
     */
    fun writeFileToken(clientId: String, rootAccessToken: String, rootRefreshToken: String) {
        try {
            val model = RootTokenModel()
            model.packageName = authPreferenceRepository.packageName
            model.clientId = clientId
            model.rootAccessToken = rootAccessToken
            model.rootRefreshToken = rootRefreshToken

            val json = Gson().toJson(model)
            val data = Cryptography.encrypt(json)

            try {
                val file = getFileToken()
                // writeText overwrites any existing token.
                file.writeText(data)
            } catch (e: Exception) {
                Timber.e(e, "(AuthModule) writeFileToken Exception : $e")
                val altFile = getAltFileToken()
                altFile.writeText(data)
            }
        } catch (e: IOException) {
            Timber.e("(AuthModule) writeFileToken IOException : $e")
        } catch (e: Exception) {
            Timber.e("(AuthModule) writeFileToken Exception : $e")
        }
    }

    @VisibleForTesting
    fun deleteFile(file: File) {
        file.delete()
        Timber.i("(AuthModule) deleteFile \"${file.name}\" is deleted")
    }

    @VisibleForTesting
    fun getExternalDirectory(path: String): File {
        val dir = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
            path
        )

        if (dir.exists().not()) {
            dir.mkdirs()
        }
        return dir
    }

    @VisibleForTesting
    fun getAltExternalDirectory(path: String): File {
        val context = contextDataProvider.getContext()
        val dir = File(
            context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS),
            path
        )

        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir
    }

    @VisibleForTesting
    fun getFilePackage(appPackageName: String): File {
        // rootPath is joined to "package" with no separator added. A rootPath of "x/" gives the
        // folder "x/package".
        val pathData = "${authPreferenceRepository.rootPath}package"
        return File(getExternalDirectory(pathData), appPackageName)
    }

    @VisibleForTesting
    fun getAltFilePackage(appPackageName: String): File {
        val pathData = "${authPreferenceRepository.rootPath}package"
        return File(getAltExternalDirectory(pathData), appPackageName)
    }

    @VisibleForTesting
    fun getFileToken(): File {
        // The name ".token" sits directly in the rootPath folder, beside the "package" folder.
        return File(getExternalDirectory(authPreferenceRepository.rootPath), ".token")
    }

    @VisibleForTesting
    fun getAltFileToken(): File {
        return File(getAltExternalDirectory(authPreferenceRepository.rootPath), ".token")
    }

    @VisibleForTesting
    fun getListFileInExternalDirectory(context: Context): MutableList<String> {
        val packageNames = mutableListOf<String>()
        try {
            val pathData = "${authPreferenceRepository.rootPath}package"
            getExternalDirectory(pathData).listFiles()?.forEach {
                val fileName = it.name

                if (AuthUtils.canLaunchApplication(context, fileName)) {
                    packageNames.add(fileName)
                } else {
                    // Rebuilds the same path as the listed file and removes the marker of a
                    // package that cannot be launched.
                    deleteFile(getFilePackage(fileName))
                }
            }

            Timber.i("(AuthModule) getListFileInExternalDirectory Size : ${packageNames.size}")
        } catch (e: Exception) {
            Timber.e(e, "(AuthModule) getListFileInExternalDirectory")
        }
        return packageNames
    }

    @VisibleForTesting
    fun getAltListFileInExternalDirectory(context: Context): MutableList<String> {
        val packageNames = mutableListOf<String>()
        try {
            val pathData = "${authPreferenceRepository.rootPath}package"
            getAltExternalDirectory(pathData).listFiles()?.forEach {
                val fileName = it.name

                if (AuthUtils.canLaunchApplication(context, fileName)) {
                    packageNames.add(fileName)
                } else {
                    deleteFile(getAltFilePackage(fileName))
                }
            }
            Timber.i("(AuthModule) getAltListFileInExternalDirectory Size : ${packageNames.size}")
        } catch (e: Exception) {
            Timber.e(e, "(AuthModule) getAltListFileInExternalDirectory")
        }
        return packageNames
    }
}
