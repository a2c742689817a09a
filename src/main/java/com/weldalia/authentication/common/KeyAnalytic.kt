/*
 * Constant string keys for analytics, split into three nested objects: Event for the start, end
 * and cancel steps of each flow, Screen for screen names, and AnalyticEvent for lowercase event
 * names. Because they are const vals, their values are inlined into each caller at compile time.
 * Changing a value changes the emitted string everywhere without touching call sites, but callers
 * must be rebuilt to see it.
 */
package com.weldalia.authentication.common

object KeyAnalytic {
    object Event {
        const val GetProfile = "Get_Profile"
        const val GetProfileMore = "Get_Profile_More"
        const val ForgotCancel = "Forgot_Cancel"
        const val ForgotEnd = "Forgot_End"
        const val ForgotStart = "Forgot_Start"
        /**
         * The Mapping constants carry Verify_ values, so the Kotlin name and the string differ;
         * search by value when matching recorded data.
         */
        const val MappingCancel = "Verify_Cancel"
        const val MappingEnd = "Verify_End"
        const val MappingStart = "Verify_Start"
        const val RefreshToken = "Refresh_Token"
        const val Logout = "Logout"
        const val QrLoginStart = "QR_Login_Start"
        const val QrLoginCancel = "QR_Login_Cancel"
        const val QrLoginEnd = "QR_Login_End"
        /**
         * Likewise SignIn constants map to Login_ strings, and SignUp constants map to Signup_
         * strings.
         */
        const val SignInCancel = "Login_Cancel"
        const val SignInEnd = "Login_End"
        const val SignInStart = "Login_Start"
        const val SignUpCancel = "Signup_Cancel"
        const val SignUpEnd = "Signup_End"
        const val SignUpStart = "Signup_Start"
    }

    object Screen {
        const val QR_LOGIN_SCAN = "QR_LOGIN_SCAN"
        const val QR_LOGIN_CONFIRM = "QR_LOGIN_CONFIRM"
        const val SIGNUP_OTP = "SIGNUP_OTP"
        const val LOGIN = "LOGIN"
        const val SIGNUP_SUCCESS = "SIGNUP_SUCCESS"
        const val SIGN_UP_ALREADY = "SIGN_UP_ALREADY"
        const val SIGNUP_FLOW_A = "SIGNUP_FLOW_A"
        const val SIGNUP_FLOW_D = "SIGNUP_FLOW_D"
        const val FORGOT = "FORGOT"
        const val FORGOT_OTP = "FORGOT_OTP"
        const val FORGOT_EMAIL_CODE = "FORGOT_EMAIL_CODE"
        const val FORGOT_RESET_PASS = "FORGOT_RESET_PASS"
        const val FORGOT_SUCCESS = "FORGOT_SUCCESS"
        const val VERIFY = "VERIFY"
        const val FORGOT_VERIFY = "FORGOT_VERIFY"
        const val VERIFY_SERVICE = "VERIFY_SERVICE"
        const val VERIFY_OTP = "VERIFY_OTP"
        const val VERIFY_SUCCESS = "VERIFY_SUCCESS"
        const val VERIFY_ALREADY = "VERIFY_ALREADY"
        const val CHANGE_NEW_PASSWORD = "CHANGE_NEW_PASSWORD"
        const val CHANGE_NEW_PASSWORD_SUCCESS = "CHANGE_NEW_PASSWORD_SUCCESS"
        /**
         * These three break the pattern of Screen: their names start with EVENT_NAME, and their
         * values are lowercase.
         */
        const val EVENT_NAME_EASY_LOGIN = "easylogin"
        const val EVENT_NAME_BIOMETRICS = "biometric"
        const val EVENT_NAME_RELOGIN = "relogin"
    }

    /**
     * AnalyticEvent values are lowercase snake_case, and none of them equals any value in Event,
     * such as login versus Login_Start.
     */
    object AnalyticEvent {
        const val EASY_LOGIN_OPT_IN_ATTEMPT = "easylogin_opt_in_attempt"
        const val EASY_LOGIN_OPT_IN_CANCEL = "easylogin_opt_in_cancel"
        const val EASY_LOGIN_ATTEMPT = "easylogin_attempt"
        const val EASY_LOGIN_DELETE = "easylogin_delete"
        const val LOGIN = "login"
        const val SIGN_UP = "sign_up"
    }
}
