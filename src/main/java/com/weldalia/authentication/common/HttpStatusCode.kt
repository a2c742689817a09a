/*
 * HTTP status codes the module checks for: 400 and 401.
 */
package com.weldalia.authentication.common

object HttpStatusCode {
    const val STATUS_CODE_BAD_REQUEST = 400
    const val STATUS_CODE_UNAUTHORIZED = 401
}
