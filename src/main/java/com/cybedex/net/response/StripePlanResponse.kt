/*
 * Names a list of Stripe plans as its own response type.
 */
package com.cybedex.net.response

import com.cybedex.net.model.response.StripePlan

class StripePlanResponse: ArrayList<StripePlan>()
