/*
 * Gson fills loginCode from login_code; other code only reads it.
 */
package com.weldalia.authentication.data.model.response

import com.google.gson.annotations.SerializedName

class RegisterResponse {
    @SerializedName("login_code")
    var loginCode: String? = null
        private set
}
