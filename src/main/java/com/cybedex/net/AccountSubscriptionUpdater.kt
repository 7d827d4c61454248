/*
 * Fetches the subscriptions for an auth ticket, updates the start and end times of the stored
 * subscription whose id matches, then saves the account back. Results reach the caller through the
 * shared Ref.IntRef and Bundle, and a failure is parsed into an error code and message.
 */
package com.cybedex.net

import android.os.Bundle
import com.google.gson.Gson
import com.cybedex.MyleApplication
import com.cybedex.model.AuthTicket
import com.cybedex.net.response.AccountSubscriptionResponse
import com.cybedex.net.response.ErrorResponse
import com.cybedex.storage.LocalStorage
import kotlin.jvm.internal.Ref
import retrofit2.Call

internal class AccountSubscriptionUpdater(
        private val resultCode: Ref.IntRef,
        private val resultBundle: Bundle) : (AuthTicket) -> Unit {

    override fun invoke(result: AuthTicket) {
        val response = APIService.callsManager.execute(object : CallsManager.Callback<AccountSubscriptionResponse>() {

            override fun onCreateCall(): Call<AccountSubscriptionResponse> {
                return MyleRestAdapter.getAccountSubscription(result)
            }
        })
        val accountSubscriptionResponse = response.body() as? AccountSubscriptionResponse
        if (response.isSuccessful) {
            resultCode.element = APIResultReceiver.STATUS_SUCCESS
            if (accountSubscriptionResponse != null) {
                // LocalStorage must already hold an account with a subscription, or the !!
                // operators throw. This only happens once the response is non-null, and for the
                // subscription, only once it is non-empty.
                val account = LocalStorage.getAccount()
                val subscription = account!!.subscription
                // Only the first entry with a matching id is applied, because of the break; with
                // no match the account is saved unchanged.
                for (accountSubscription in accountSubscriptionResponse) {
                    if (accountSubscription.id == subscription!!.id) {
                        var startTime = accountSubscription.startTime
                        var endTime = accountSubscription.endTime

                        // Convert to milliseconds; negative values become 0
                        startTime *= 1000
                        // For example 1500 becomes 1500000, while -2 becomes -2000 and is reset to
                        // 0.
                        if (startTime <= -1) {
                            startTime = 0
                        }
                        endTime *= 1000
                        if (endTime <= -1) {
                            endTime = 0
                        }
                        subscription.startTime = startTime
                        subscription.endTime = endTime
                        break
                    }
                }
                LocalStorage.setAccount(account)
            }
        } else {
            val gson = Gson()
            val error = gson.fromJson(response.errorBody().string(), ErrorResponse::class.java)
            MyleApplication.checkAuthorizedUser(error)
            resultBundle.putInt(APIService.ERROR_CODE, error.statusCode)
            resultBundle.putString(APIService.ERROR_MESSAGE, error.message)
        }
    }
}
