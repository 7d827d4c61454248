/*
 * Supplies CallsManager with the Retrofit call that fetches associations for the given auth
 * ticket.
 */
package com.cybedex.net

import com.cybedex.model.AuthTicket
import com.cybedex.net.response.AssociationResponse
import retrofit2.Call

/**
 * Callback for service, call associations.
 */
class AssociationsCallback(private val result: AuthTicket) : CallsManager.Callback<AssociationResponse>() {

    /**
     * Passes the ticket from construction straight through.
     */
    override fun onCreateCall(): Call<AssociationResponse> = MyleRestAdapter.getAssociations(result)
}
