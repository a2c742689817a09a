/*
 * The three entry flows: login, registration and password recovery.
 */
package com.weldalia.authentication.presentation

enum class OpenFunction {
    LOGIN,
    REGISTER,
    FORGOT_PASSWORD
}
