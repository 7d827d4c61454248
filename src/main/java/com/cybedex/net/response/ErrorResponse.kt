/*
 * Combines a status code, two text fields and nested ErrorAttributes, none nullable.
 */
package com.cybedex.net.response

data class ErrorResponse (
    var statusCode: Int,
    var error: String,
    var message: String,
    var attributes: ErrorAttributes
)
