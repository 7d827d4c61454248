/*
 * Lets CallsManager get the payment-methods request for the given ticket from onCreateCall.
 */
package com.cybedex.net

import com.cybedex.model.AuthTicket
import com.cybedex.net.response.StripeCustomerResponse

class StripeCustomerCall(val result: AuthTicket): CallsManager.Callback<StripeCustomerResponse>() {
    override fun onCreateCall() = MyleRestAdapter.getPaymentMethods(result)
}
