/*
 * Holds a new Stripe source's id, read from the JSON "id" field.
 */
package com.cybedex.net.response

import com.google.gson.annotations.SerializedName

data class NewStripeSourceResponse(
        @SerializedName("id")
        var sourceId: String?)
