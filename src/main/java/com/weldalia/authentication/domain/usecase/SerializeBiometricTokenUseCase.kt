/*
 * Contract for turning a token string into a BiometricTokenModel, delivered as a flow.
 */
package com.weldalia.authentication.domain.usecase

import com.weldalia.authentication.domain.model.BiometricTokenModel
import kotlinx.coroutines.flow.Flow

interface SerializeBiometricTokenUseCase {
    operator fun invoke(token: String): Flow<BiometricTokenModel>
}
