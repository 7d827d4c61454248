/*
 * Wraps a registration result as a single nullable error message.
 */
package com.cybedex.net.response

data class RegisterResponse(val error: String?)
