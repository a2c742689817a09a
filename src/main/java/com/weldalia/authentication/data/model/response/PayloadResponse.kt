/*
 * The claims read from an access token's payload.
 */
package com.weldalia.authentication.data.model.response

import com.google.gson.annotations.SerializedName

class PayloadResponse {
    @SerializedName("sub")
    var sub: String? = null

    @SerializedName("exp")
    var exp: Int? = null

    @SerializedName("trusted_owner")
    var trustedOwner: String? = null

    @SerializedName("device_id")
    var deviceId: String? = null
}
