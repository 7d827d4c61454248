/*
 * Plain data holder for four mutable strings: name, email, userName and password.
 */
package com.cybedex.net.request

data class RegisterRequest(
    var name: String,
    var email: String,
    var userName: String,
    var password: String
)
