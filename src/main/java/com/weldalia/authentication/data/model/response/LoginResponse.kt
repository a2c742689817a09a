/*
 * The query of a login redirect: the state and authorization code, or an error code.
 */
package com.weldalia.authentication.data.model.response

import com.google.gson.annotations.SerializedName

class LoginResponse {
    @SerializedName("state")
    var state: String? = null

    @SerializedName("code")
    var code: String? = null

    @SerializedName("error_code")
    var errorCode: String? = null
}
