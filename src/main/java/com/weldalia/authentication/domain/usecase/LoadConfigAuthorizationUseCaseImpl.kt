/*
 * Loads the authorization config for the stored environment as a flow: it picks a path segment
 * from the saved environment, asks the repository for that config, decrypts each emitted value,
 * and hands the decrypted text to two save use cases before passing it downstream.
 */
package com.weldalia.authentication.domain.usecase

import com.weldalia.authentication.common.AuthEnvironment
import com.weldalia.authentication.data.repository.AuthPreferenceRepository
import com.weldalia.authentication.data.repository.ConfigAuthorizationRepository
import com.weldalia.authentication.internal.dataencryption.utils.crypt.Cryptography
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

internal class LoadConfigAuthorizationUseCaseImpl(
    private val configAuthorizationRepository: ConfigAuthorizationRepository,
    private val authPreferenceRepository: AuthPreferenceRepository,
    private val saveConfigsUseCase: SaveConfigsUseCase,
    private val writeEncryptedDataUseCase: WriteEncryptedDataUseCase,
    internal val cryptography: Cryptography
) : LoadConfigAuthorizationUseCase {

    /**
     * The environment path is read once, when execute is called, not when the flow is collected,
     * so a later environment change needs a new call.
     */
    override fun execute(): Flow<String> {
        return configAuthorizationRepository.loadConfig(getEnvironmentPath())
            .map {
                cryptography.decryptLibs(it)
            }
            .onEach {
                // This runs after decryption, so both stores receive the decrypted text. The value
                // goes downstream only after both calls return, and a throw from either ends the
                // flow.
                saveConfigsUseCase.execute(it)
                writeEncryptedDataUseCase.execute("configs", it)
            }
    }

    private fun getEnvironmentPath(): String {
        val environment = authPreferenceRepository.getEnvironment()
        // Only exact matches of the ALPHA or PRODUCTION values pick their own paths. Any other
        // value falls back to preprod.
        return when {
            environment == AuthEnvironment.ALPHA.value -> {
                "alpha"
            }
            environment == AuthEnvironment.PRODUCTION.value -> {
                "prod"
            }
            else -> {
                "preprod"
            }
        }
    }
}
