package com.cybedex.net

import retrofit2.Call

/**
 * Callback for service, check server time.
 */
class ServerTimeCallback : CallsManager.Callback<Long>() {
    /**
     * The server time comes back as a plain Long body.
     */
    override fun onCreateCall(): Call<Long> = MyleRestAdapter.getServerTime()
}
