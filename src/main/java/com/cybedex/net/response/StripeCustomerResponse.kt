/*
 * Maps Stripe customer JSON: "default_source" fills defaultSource, and sources holds the
 * customer's sources; both may be null.
 */
package com.cybedex.net.response

import com.google.gson.annotations.SerializedName
import com.cybedex.net.model.response.StripeSources

data class StripeCustomerResponse(@SerializedName("default_source")
                                  var defaultSource: String?,
                                  var sources: StripeSources?)
