/*
 * Wraps the single biometric_token string from JSON, defaulting to empty.
 */
package com.weldalia.authentication.domain.model

import com.google.gson.annotations.SerializedName

class BiometricTokenModel {
    @SerializedName("biometric_token")
    val biometricToken: String = ""

}
