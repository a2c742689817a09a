/*
 * Names three biometric states as plain enum constants with no attached data.
 */
package com.weldalia.authentication.internal.biometric.manager

enum class BiometricStatus {
    BIOMETRIC_FALSE,
    BIOMETRIC_SUCCESS,
    BIOMETRIC_DISABLE
}
