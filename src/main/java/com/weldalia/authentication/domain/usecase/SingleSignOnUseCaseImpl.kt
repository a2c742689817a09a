/*
 * Decides whether a root token shared through an external file should be handed to the caller,
 * returning a flow that emits one RootTokenModel or null. Tokens left in PreferencesTrueID are
 * first moved into the session repository; without external write permission, the ignore-storage
 * flag is set instead. Otherwise, the first-install flag and the package and token files decide
 * whether the token file is deleted, and then the token file is compared with the session tokens.
 * All reads, writes and flag changes run inside execute, before the flow is collected.
 */
package com.weldalia.authentication.domain.usecase

import com.google.gson.Gson
import com.weldalia.authentication.data.repository.AuthPreferenceRepository
import com.weldalia.authentication.data.repository.SessionRepository
import com.weldalia.authentication.domain.model.RootTokenModel
import com.weldalia.authentication.internal.core.provider.ContextDataProvider
import com.weldalia.authentication.logging.AuthLog
import com.weldalia.authentication.utils.AuthUtils
import com.weldalia.authentication.utils.FileExternal
import com.weldalia.authentication.utils.PreferencesTrueID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import timber.log.Timber

internal class SingleSignOnUseCaseImpl constructor(
    private val authUtils: AuthUtils,
    private val fileExternal: FileExternal,
    private val contextDataProvider: ContextDataProvider,
    private val authPreferenceRepository: AuthPreferenceRepository,
    private val sessionRepository: SessionRepository,
    private val pref: PreferencesTrueID
) : SingleSignOnUseCase {
    /**
     * Only two paths emit a non-null model: the token file parses to a model and either the
     * session access token is empty or the file's root refresh token differs from the session's.
     */
    override fun execute(): Flow<RootTokenModel?> {
        // Case : Token trueid is exist in share preference.
        if (!pref.refreshTokenRoot.isNullOrEmpty()) {
            // Save token trueid to root token and delete it.
            sessionRepository.rootAccessToken = pref.accessTokenRoot
            sessionRepository.rootRefreshToken = pref.refreshTokenRoot
            sessionRepository.accessToken = pref.accessTokenClient
            sessionRepository.refreshToken = pref.refreshTokenClient

            // Set state flags
            authPreferenceRepository.isFirstInstall = true

            // Runs after the copies above; clearing first would lose the values being moved.
            pref.clearData()

            return flow {
                emit(null)
            }
        } else {
            // Case : Without write storage external
            if (!authUtils.isWriteExternalPermissionAllowed(contextDataProvider.getDataContext())) {
                // Read and reset to false later in the no-token-file branch once permission is
                // present.
                authPreferenceRepository.isIgnoreStorage = true
                return flow {
                    emit(null)
                }
            } else {
                // State property.
                val isFirstInstallApplication = authPreferenceRepository.isFirstInstall
                val accessTokenClient = sessionRepository.accessToken
                val refreshTokenRootClient = sessionRepository.rootRefreshToken

                // Delete file token when all applications were deleted
                if (isAllApplicationDeleted(isFirstInstallApplication)) {
                    Timber.e("(AuthModule) SSO Case : Deleted file root token. because all application deleted")

                    // Done before the existence check further down, so a deleted file sends this
                    // call to the no-token-file branch.
                    fileExternal.deleteFileToken()
                }

                // Save for check all application deleted.
                if (!isFirstInstallApplication) {
                    authPreferenceRepository.isFirstInstall = true

                    // Written after isAllApplicationDeleted ran, so that check saw the package
                    // file state from before this app recorded itself.
                    fileExternal.writeFilePackage()
                }

                // Check file Token has exists
                if (fileExternal.isFileTokenExist()) {
                    try {
                        // A null or empty file content makes Gson return null; malformed JSON
                        // throws and is handled by the catch below.
                        val rootToken = fileExternal.readFileToken()

                        // Deserialize json to object.
                        val tokenModel: RootTokenModel? = Gson().fromJson(
                            rootToken,
                            RootTokenModel::class.java
                        )

                        // Other application is login
                        when {
                            // Checked first: an empty session access token returns the file model
                            // even when the refresh tokens match.
                            accessTokenClient.isNullOrEmpty() -> {
                                Timber.i("(AuthModule) SSO Case : Auto refresh token because. other application is login")

                                // Check data model null
                                return if (null != tokenModel) {
                                    flow {
                                        emit(tokenModel)
                                    }
                                } else {
                                    flow {
                                        emit(null)
                                    }
                                }
                            }
                            // Example: session token "a" and file token "b" emit the file model; a
                            // null model also lands here whenever the session token is non-null,
                            // and then null is emitted.
                            tokenModel?.rootRefreshToken != refreshTokenRootClient -> {
                                Timber.i("(AuthModule) SSO Case : Refresh token with case other application forgot password or change user")

                                // Check data model null
                                return if (null != tokenModel) {
                                    flow {
                                        emit(tokenModel)
                                    }
                                } else {
                                    flow {
                                        emit(null)
                                    }
                                }
                            }
                            else -> {
                                // Both root refresh tokens match, so the session already holds the
                                // shared token and nothing is returned.
                                return flow {
                                    emit(null)
                                }
                            }
                        }
                    } catch (ex: Exception) {
                        val handlingExceptionMap = mapOf(
                            "Key" to "SingleSingOnUseCase",
                            "Value" to "(Exception) " + ex.localizedMessage
                        )
                        AuthLog.recordHandledException(
                            Exception(ex.localizedMessage),
                            handlingExceptionMap
                        )

                        return flow {
                            emit(null)
                        }
                    }
                } else {
                    // No token file and no session access token leaves nothing to share.
                    if (accessTokenClient.isNullOrEmpty()) {
                        return flow {
                            emit(null)
                        }
                    } else {
                        // Case : Without write storage external
                        if (authPreferenceRepository.isIgnoreStorage) {
                            // Set flag to work when the user grants a read and write file permission again.
                            authPreferenceRepository.isIgnoreStorage = false

                            // Emits null like the branch below; the only difference is the flag
                            // reset.
                            return flow {
                                emit(null)
                            }
                        } else {
                            return flow {
                                emit(null)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * True only when it is not the first install and the token file exists, plus either the
     * package file exists or it is absent and the directory is empty; isFirstInstall true always
     * gives false.
     */
    private fun isAllApplicationDeleted(isFirstInstallApplication: Boolean): Boolean {
        return (!isFirstInstallApplication && fileExternal.isFilePackageExist() &&
                fileExternal.isFileTokenExist()) ||
                (
                        !isFirstInstallApplication && !fileExternal.isFilePackageExist() &&
                                fileExternal.isFileTokenExist() && fileExternal.isEmptyDirectory()
                        )
    }
}
