/*
 * Holds read-only session and error strings, either of which may be null.
 */
package com.cybedex.net.response

data class LoginResponse (
    val session : String?,
    val error: String?
)
