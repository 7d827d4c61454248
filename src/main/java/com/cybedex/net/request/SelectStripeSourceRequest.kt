/*
 * Holds one required, read-only defaultSource string.
 */
package com.cybedex.net.request

data class SelectStripeSourceRequest(
    val defaultSource: String
)
