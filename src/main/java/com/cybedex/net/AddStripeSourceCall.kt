/*
 * Packages the ticket and token id so CallsManager can get the add-Stripe-source request from
 * onCreateCall.
 */
package com.cybedex.net

import com.cybedex.model.AuthTicket
import com.cybedex.net.response.NewStripeSourceResponse

class AddStripeSourceCall(private val result: AuthTicket,
                          private val tokenId: String): CallsManager.Callback<NewStripeSourceResponse>() {
    override fun onCreateCall() = MyleRestAdapter.addStripeSource(result,
            tokenId)
}
