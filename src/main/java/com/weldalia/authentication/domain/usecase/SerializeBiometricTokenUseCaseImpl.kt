/*
 * Parses a JSON token string into a BiometricTokenModel with Gson and wraps it in a single-value
 * flow.
 */
package com.weldalia.authentication.domain.usecase

import com.google.gson.Gson
import com.weldalia.authentication.domain.model.BiometricTokenModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

internal class SerializeBiometricTokenUseCaseImpl : SerializeBiometricTokenUseCase {

    override operator fun invoke(token: String): Flow<BiometricTokenModel> {
        // Parsing runs eagerly inside invoke, so malformed JSON throws from invoke itself rather
        // than during collection.
        return flowOf(
            Gson().fromJson(
                token,
                BiometricTokenModel::class.java
            )
        )
    }
}
