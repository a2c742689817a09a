/*
 * Reports a TrueMoney wallet binding: bound now, already bound, or an error message that may be null.
 */
package com.weldalia.authentication.presentation

interface BindingTrueMoneyListener {
    fun onBindingSuccess()
    fun onBindingAlready()
    fun onBindingError(message: String?)
}
