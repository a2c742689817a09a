/*
 * Builds the biometric key string from the device and client identifiers held by the auth
 * preference repository.
 */
package com.weldalia.authentication.domain.usecase

import com.weldalia.authentication.data.repository.AuthPreferenceRepository

internal class GenerateBiometricKeyUseCaseImpl(
    private val authPreferenceRepository: AuthPreferenceRepository,
) : GenerateBiometricKeyUseCase {
    /**
     * Joins deviceId, clientId and the fixed suffix in that order, with no separators.
     */
    override fun invoke(): String =
        authPreferenceRepository.deviceId + authPreferenceRepository.clientId + "_biometic_private"
}
