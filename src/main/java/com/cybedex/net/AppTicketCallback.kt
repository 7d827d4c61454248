/*
 * Supplies CallsManager with the Retrofit call requesting an app ticket for these credentials.
 */
package com.cybedex.net

import com.cybedex.net.response.AuthTicketResponse
import retrofit2.Call

/**
 * Callback for service, call app ticket.
 */
class AppTicketCallback(private val email: String, private val password: String, private val devMode: Boolean) : CallsManager.Callback<AuthTicketResponse>() {

    /**
     * Builds the call afresh from the stored constructor values.
     */
    override fun onCreateCall(): Call<AuthTicketResponse> = MyleRestAdapter.getAppTicket(email, password, devMode)
}
