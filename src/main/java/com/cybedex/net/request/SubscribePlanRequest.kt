/*
 * Pairs a required plan string with an optional coupon that is null unless given.
 */
package com.cybedex.net.request

data class SubscribePlanRequest(
    val plan: String,
    val coupon: String? = null
)
