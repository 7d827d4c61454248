/*
 * Holds one mutable Long, ts, nested in ErrorResponse's attributes field.
 */
package com.cybedex.net.response

data class ErrorAttributes(
    var ts: Long
)
