/*
 * Generates a private key and observes the tag stored under it. For each emission it generates the
 * biometric private key and observes that tag too, merging the inner flows. The chain runs in this
 * view model's scope, and because onEach and catch are empty, results are ignored and any failure
 * ends the chain silently.
 */
package com.weldalia.trueidsdk.internal

import com.weldalia.authentication.domain.usecase.GeneratePrivateKeyUseCase
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onEach

internal class BiometricKeyMigrator(
    private val generatePrivateKeyUseCase: GeneratePrivateKeyUseCase,
    private val deleteLocalSilentTokenUseCase: TagFlowSource,
    private val coroutineDispatcher: DispatcherProvider
) : ScopedViewModel() {

    fun migrateBiometricKey() {
        val key = generatePrivateKeyUseCase.generatePrivateKey(GeneratePrivateKeyUseCase.Type.PRIVATE)
        deleteLocalSilentTokenUseCase.observeTag(key)
            .flatMapMerge {
                val deviceKey = generatePrivateKeyUseCase.generatePrivateKey(GeneratePrivateKeyUseCase.Type.BIOMETIC_PRIVATE)
                deleteLocalSilentTokenUseCase.observeTag(deviceKey)
            }
            .flowOn(coroutineDispatcher.getMain())
            .onEach { }
            .catch { }
            .launchInViewModel(this)
    }
}
