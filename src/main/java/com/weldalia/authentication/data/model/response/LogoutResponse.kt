/*
 * The revoke endpoint's answer; its content is not read.
 */
package com.weldalia.authentication.data.model.response

class LogoutResponse
