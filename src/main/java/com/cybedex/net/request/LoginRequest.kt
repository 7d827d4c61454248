/*
 * Holds the user name and password body for Account login.
 */
package com.cybedex.net.request

data class LoginRequest(
    val userName: String,
    val password: String
)
