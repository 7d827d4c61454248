/*
 * Carries the source string that addStripeSource sends.
 */
package com.cybedex.net.request

data class AddStripeSourceRequest(
        val source: String
)
