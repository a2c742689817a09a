/*
 * Manages a silent token guarded by biometrics: it reports whether the device can use biometrics,
 * checks whether a token is stored locally, and either enrolls a token or revokes it. Every read,
 * write and delete uses the key returned by generatePrivateKey with the BIOMETIC_PRIVATE type, so
 * all of them address the same stored entry. Enrollment shows a biometric dialog, and its retry
 * callback fetches a silent token and saves it. Revocation reads the stored value, deserializes
 * it, revokes its biometricToken, and then deletes the local entry. Each flow is started with
 * launchInScope on this object rather than collected inline.
 */
package com.weldalia.trueidsdk.internal

import androidx.fragment.app.FragmentActivity
import com.weldalia.authentication.domain.model.BiometricInfo
import com.weldalia.authentication.domain.model.BiometricTokenModel
import com.weldalia.authentication.domain.usecase.GeneratePrivateKeyUseCase
import com.weldalia.authentication.internal.biometric.manager.BiometricStatus
import com.weldalia.authentication.presentation.BiometricAuthenticationListener
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.single
import kotlinx.coroutines.runBlocking

internal class BiometricTokenManager(
    private val generatePrivateKeyUseCase: GeneratePrivateKeyUseCase,
    private val getSilentTokenUseCase: FlowProvider,
    private val revokeSilentTokenUseCase: FlowSupplier,
    private val getLocalSilentTokenUseCase: FlowSource,
    private val setLocalSilentTokenUseCase: CredentialFlowSource,
    private val deleteLocalSilentTokenUseCase: TagFlowSource,
    private val serializeBiometricTokenUseCase: KeyedFlowSource,
    private val coroutineDispatcherProvider: DispatcherProvider
) : ScopedViewModel() {

    /**
     * A null activity gives FALSE, and so does any status other than BIOMETRIC_SUCCESS or
     * BIOMETRIC_DISABLE.
     */
    fun getBiometricInfo(activity: FragmentActivity?): BiometricInfo =
        activity?.let { nonNullActivity ->
            val biometricAuthenticator = BiometricAuthenticator(nonNullActivity)
            when (biometricAuthenticator.getBiometricStatus()) {
                BiometricStatus.BIOMETRIC_SUCCESS -> BiometricInfo.SUCCESS
                BiometricStatus.BIOMETRIC_DISABLE -> BiometricInfo.DISABLE
                else -> BiometricInfo.FALSE
            }
        } ?: BiometricInfo.FALSE

    /**
     * Blocks the calling thread until the stored value is read. single() requires the flow to emit
     * exactly one value, or it throws.
     */
    fun hasBiometricToken(): Boolean = runBlocking(coroutineDispatcherProvider.getIo()) {
        // A stored value of "{}" means no biometric token is saved.
        getLocalSilentTokenUseCase.getFlow(
            generatePrivateKeyUseCase.generatePrivateKey(
                GeneratePrivateKeyUseCase.Type.BIOMETIC_PRIVATE
            )
        ).single() != "{}"
    }

    fun authenticateOrRevoke(
        activity: FragmentActivity?,
        state: Boolean,
        listener: BiometricAuthenticationListener
    ) {
        // true starts biometric enrollment, and false revokes and deletes any stored token, so the
        // listener is used only when state is true.
        if (state) {
            authenticate(activity, listener)
        } else {
            revokeBiometricToken()
        }
    }

    private fun authenticate(
        activity: FragmentActivity?,
        listener: BiometricAuthenticationListener
    ) {
        // When activity is null, nothing happens and the listener is never called.
        activity?.let { nonNullActivity ->
            val biometricAuthenticator = BiometricAuthenticator(nonNullActivity)
            // The dialog events are forwarded to the listener, and only onRetry starts token
            // collection.
            biometricAuthenticator.authenticate(
                object : DialogCallback {
                    override fun onRetry() {
                        collectBiometricToken(listener)
                    }

                    override fun onError(errorCode: Int, errString: CharSequence) {
                        listener.onBioAuthError(errorCode, errString)
                    }

                    override fun onShown() {
                        listener.onBioAuthCanceled()
                    }

                    override fun onDismissed() {
                        listener.onBioAuthFailed()
                    }
                }
            )
        }
    }

    private fun collectBiometricToken(listener: BiometricAuthenticationListener) {
        // The flatMapConcat step runs once for each token the flow emits and waits for each save
        // to finish before taking the next one.
        getSilentTokenUseCase()
            .flowOn(coroutineDispatcherProvider.getMain())
            .flatMapConcat { silentToken ->
                setLocalSilentTokenUseCase.observeCredentials(
                    generatePrivateKeyUseCase.generatePrivateKey(
                        GeneratePrivateKeyUseCase.Type.BIOMETIC_PRIVATE
                    ),
                    silentToken
                )
            }
            .catch { throwable ->
                ErrorMapper.toErrorData(throwable.message).let {
                    // A non-numeric error code becomes -1, so an errorCode of "abc" is reported as
                    // -1 along with the mapped message.
                    listener.onBioAuthError(
                        it.errorCode.toIntOrNull() ?: -1,
                        it.errorMessage
                    )
                }
            }
            .onEach {
                // This fires once for each value the save flow emits, so a save flow that
                // completes without emitting gives no success callback.
                listener.onBioAuthSucceeded()
            }
            .launchInScope(this)
    }

    private fun revokeBiometricToken() {
        val privateKey =
            generatePrivateKeyUseCase.generatePrivateKey(GeneratePrivateKeyUseCase.Type.BIOMETIC_PRIVATE)
        // The stored string is deserialized into a BiometricTokenModel, and only its
        // biometricToken is sent to revokeSilentTokenUseCase.
        getLocalSilentTokenUseCase.getFlow(privateKey)
            .flowOn(coroutineDispatcherProvider.getMain())
            .flatMapConcat { serializeBiometricTokenUseCase.observeByKey(it) }
            .flatMapConcat { revokeSilentTokenUseCase.supplyFlow(it.biometricToken) }
            .catch { }
            .onEach { }
            .onCompletion { deleteLocalToken(privateKey) }
            .launchInScope(this)
    }

    /**
     * The same key is passed here so that the entry removed is the one revokeBiometricToken read.
     * Any error is swallowed.
     */
    private fun deleteLocalToken(privateKey: String) {
        deleteLocalSilentTokenUseCase.observeTag(privateKey)
            .flowOn(coroutineDispatcherProvider.getMain())
            .catch { }
            .onEach { }
            .launchInScope(this)
    }
}
