/*
 * Holds the ticket and card id so CallsManager can get the select-default-source request from
 * onCreateCall; the request answers with the Stripe customer.
 */
package com.cybedex.net

import com.cybedex.model.AuthTicket
import com.cybedex.net.response.StripeCustomerResponse

class SelectDefaultSourceCall(private val result: AuthTicket,
                              private val cardId: String): CallsManager.Callback<StripeCustomerResponse>() {
    override fun onCreateCall() = MyleRestAdapter.selectDefaultStripeSource(result,
            cardId)
}
