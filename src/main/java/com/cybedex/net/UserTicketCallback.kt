package com.cybedex.net

import com.cybedex.net.response.AuthTicketResponse
import retrofit2.Call

/**
 * Callback for service, get user ticket.
 */
class UserTicketCallback : CallsManager.Callback<AuthTicketResponse>() {
    /**
     * Takes no arguments; the call is built only when requested.
     */
    override fun onCreateCall(): Call<AuthTicketResponse> = MyleRestAdapter.getUserTicket()
}
