/*
 * Turns biometric sign-in on or off by checking device support, prompting the user, and storing or
 * removing a silent token under a key from generatePrivateKeyUseCase. Enabling runs a biometric
 * prompt. Its success callback fetches a silent token, saves it locally and reports back through
 * the listener. Disabling reads the stored token, deserializes it, revokes it and then deletes the
 * local copy. Whether biometrics are enabled is read synchronously from the stored token. Each
 * flow chain moves its first stage to the io dispatcher and is launched in this view model's scope
 * through launchSafeIn.
 */
package com.weldalia.authentication.presentation

import androidx.fragment.app.FragmentActivity
import com.weldalia.authentication.domain.model.BiometricInfo
import com.weldalia.authentication.domain.usecase.DeleteLocalSilentTokenUseCase
import com.weldalia.authentication.domain.usecase.GeneratePrivateKeyUseCase
import com.weldalia.authentication.domain.usecase.GetLocalSilentTokenUseCase
import com.weldalia.authentication.domain.usecase.GetSilentTokenUseCase
import com.weldalia.authentication.domain.usecase.RevokeSilentTokenUseCase
import com.weldalia.authentication.domain.usecase.SerializeBiometricTokenUseCase
import com.weldalia.authentication.domain.usecase.SetLocalSilentTokenUseCase
import com.weldalia.authentication.extensions.toErrorModel
import com.weldalia.authentication.internal.biometric.manager.BiometricAuthenticationCallback
import com.weldalia.authentication.internal.biometric.manager.BiometricManagerImpl
import com.weldalia.authentication.internal.biometric.manager.BiometricStatus
import com.weldalia.authentication.internal.core.base.ScopedViewModel
import com.weldalia.authentication.internal.core.coroutines.CoroutineDispatcherProvider
import com.weldalia.authentication.internal.core.extensions.launchSafeIn
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.single

class BiometricViewModel(
    private val generatePrivateKeyUseCase: GeneratePrivateKeyUseCase,
    private val getSilentTokenUseCase: GetSilentTokenUseCase,
    private val revokeSilentTokenUseCase: RevokeSilentTokenUseCase,
    private val getLocalSilentTokenUseCase: GetLocalSilentTokenUseCase,
    private val setLocalSilentTokenUseCase: SetLocalSilentTokenUseCase,
    private val deleteLocalSilentTokenUseCase: DeleteLocalSilentTokenUseCase,
    private val serializeBiometricTokenUseCase: SerializeBiometricTokenUseCase,
    private val coroutineDispatcherProvider: CoroutineDispatcherProvider
) : ScopedViewModel() {
    /**
     * A null activity, or any status other than success or disabled, gives FALSE.
     */
    fun checkBioInfo(activity: FragmentActivity?): BiometricInfo {
        return if (activity != null) {
            val bioStatus = BiometricManagerImpl(activity).checkBiometricStatus()
            when (bioStatus) {
                BiometricStatus.BIOMETRIC_SUCCESS -> BiometricInfo.SUCCESS
                BiometricStatus.BIOMETRIC_DISABLE -> BiometricInfo.DISABLE
                else -> BiometricInfo.FALSE
            }
        } else BiometricInfo.FALSE
    }

    fun isBiometricEnabled(): Boolean {
        // runBlocking holds the calling thread until the key is built and the stored token read.
        // single() throws unless the local flow emits exactly one value.
        return runBlocking(coroutineDispatcherProvider.io()) {
            val key = generatePrivateKeyUseCase(GeneratePrivateKeyUseCase.Type.BIOMETIC_PRIVATE)
            // an empty JSON object means no biometric token is stored
            getLocalSilentTokenUseCase(key).single() != "{}"
        }
    }

    fun setBiometricEnabled(activity: FragmentActivity?, enabled: Boolean, listener: BiometricAuthenticationListener) {
        // Disabling needs no prompt and never calls the listener. Only enabling reports back.
        if (enabled) bioAuth(activity, listener) else revokeSilentToken()
    }

    private fun bioAuth(activity: FragmentActivity?, listener: BiometricAuthenticationListener) {
        // With a null activity no prompt is shown and the listener is never called.
        if (activity != null) {
            val bioManager = BiometricManagerImpl(activity)
            bioManager.bioAuth(object : BiometricAuthenticationCallback {

                override fun onAuthenticationSucceeded() {
                    // The token is fetched and stored only after the user passes the prompt.
                    // Cancel, failure and error are passed straight to the listener.
                    getSilentToken(listener = listener)
                }

                override fun onAuthenticationCanceled() {
                    listener.onBioAuthCanceled()
                }

                override fun onAuthenticationFailed() {
                    listener.onBioAuthFailed()
                }

                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    listener.onBioAuthError(errorCode, errString)
                }
            })
        }
    }

    internal fun getSilentToken(listener: BiometricAuthenticationListener) {
        getSilentTokenUseCase()
            .flowOn(coroutineDispatcherProvider.io())
            .flatMapConcat { serializeToken ->
                setLocalSilentTokenUseCase(
                    generatePrivateKeyUseCase(GeneratePrivateKeyUseCase.Type.BIOMETIC_PRIVATE),
                    serializeToken
                )
            }
            .catch { throwable ->
                val errorResponse = throwable.message?.toErrorModel()
                // The throwable's message is parsed as an error model. A missing message or a
                // non-numeric code such as "abc" gives -1, and a missing description gives an
                // empty string.
                val errorCode = errorResponse?.errorCode?.toIntOrNull() ?: -1
                val errorDescription = errorResponse?.errorMessage ?: ""
                listener.onBioAuthError(errorCode, errorDescription)
            }
            .onEach {
                // This stage sits after catch, so success is reported for each value the store
                // step emits. After an error is caught, the flow ends without reaching here, and
                // the listener gets only the error.
                listener.onBioAuthSucceeded()
            }.launchSafeIn(this)
    }

    private fun revokeSilentToken() {
        // This is the same key type used by isBiometricEnabled and getSilentToken, so the token
        // stored on enabling is the one read, revoked and deleted here.
        val key = generatePrivateKeyUseCase(GeneratePrivateKeyUseCase.Type.BIOMETIC_PRIVATE)
        getLocalSilentTokenUseCase(key)
            .flowOn(coroutineDispatcherProvider.io())
            .flatMapConcat { serializeToken ->
                serializeBiometricTokenUseCase(serializeToken)
            }
            .flatMapConcat { biometricTokenModel ->
                revokeSilentTokenUseCase(biometricTokenModel.biometricToken)
            }
            .catch { }
            .onEach {}
            .onCompletion {
                // onCompletion follows a catch that swallows every error, so the local token is
                // deleted whether the read, deserialization or revocation succeeded or failed.
                deleteLocalSilentToken(key)
            }.launchSafeIn(this)
    }

    /**
     * Deletion errors are swallowed and no result is reported to any caller.
     */
    private fun deleteLocalSilentToken(key: String) {
        deleteLocalSilentTokenUseCase(key)
            .flowOn(coroutineDispatcherProvider.io())
            .catch { }
            .onEach {}.launchSafeIn(this)
    }


}
