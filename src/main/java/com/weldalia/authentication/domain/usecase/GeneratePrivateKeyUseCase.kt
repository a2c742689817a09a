/*
 * Contract that produces a private key string for the given Type constant.
 */
package com.weldalia.authentication.domain.usecase

interface GeneratePrivateKeyUseCase {
    enum class Type {
        BIOMETIC_PRIVATE, PRIVATE
    }

    fun generatePrivateKey(type: Type): String
}
