/*
 * Gives the calls manager a sync-account request built from the given auth ticket.
 */
package com.cybedex.net

import com.cybedex.model.AuthTicket
import com.cybedex.net.response.AccountResponse
import retrofit2.Call

internal class SyncAccountCallback(private val result: AuthTicket) : CallsManager.Callback<AccountResponse>() {

    override fun onCreateCall(): Call<AccountResponse> = MyleRestAdapter.syncAccount(result)
}
