/*
 * Biometric status with three values and no attached data.
 */
package com.weldalia.authentication.domain.model

enum class BiometricInfo {
    FALSE,
    SUCCESS,
    DISABLE
}
