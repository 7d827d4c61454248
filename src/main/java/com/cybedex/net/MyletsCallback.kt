/*
 * Supplies CallsManager with the Retrofit call requesting mylets for an auth ticket, carrying the
 * given locations.
 */
package com.cybedex.net

import com.cybedex.model.AuthTicket
import com.cybedex.model.Location
import com.cybedex.net.response.MyletsResponse
import retrofit2.Call

/**
 * Callback for service, call mylets.
 */
class MyletsCallback(private val result: AuthTicket, private val locations: ArrayList<Location>) : CallsManager.Callback<MyletsResponse>() {

    /**
     * Ticket and location list go to MyleRestAdapter as received.
     */
    override fun onCreateCall(): Call<MyletsResponse> = MyleRestAdapter.getMylets(result, locations)
}
