/*
 * Declares a use case, invoked like a function, that returns a biometric key string.
 */
package com.weldalia.authentication.domain.usecase

interface GenerateBiometricKeyUseCase {
    operator fun invoke(): String
}
