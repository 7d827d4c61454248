/*
 * Runs an account sync for an auth ticket and, since invoke returns Unit, reports back through the
 * caller's shared Ref.IntRef and Bundle. On success it copies the server's transaction counts and
 * subscription into local storage and raises a usage notification. On failure it parses the error
 * body and puts its code and message in the bundle.
 */
package com.cybedex.net

import android.os.Bundle
import com.google.gson.Gson
import com.cybedex.MyleApplication
import com.cybedex.model.AuthTicket
import com.cybedex.net.response.AccountResponse
import com.cybedex.net.response.ErrorResponse
import com.cybedex.storage.LocalStorage
import com.cybedex.storage.model.Account
import kotlin.jvm.internal.Ref

internal class AccountRefreshHandler(
        private val resultCode: Ref.IntRef,
        private val resultBundle: Bundle) : (AuthTicket) -> Unit {

    override fun invoke(result: AuthTicket) {
        // The call is built by SyncAccountCallback from the ticket, and execute returns the
        // finished response.
        val response = APIService.callsManager.execute(SyncAccountCallback(result))
        // The safe cast yields null for any other body type, so the success branch still reports
        // success but stores nothing.
        val accountResponse = response.body() as? AccountResponse
        if (response.isSuccessful) {
            resultCode.element = APIResultReceiver.STATUS_SUCCESS
            val account = accountResponse?.account
            if (account != null) {
                val localAccount = Account()
                localAccount.usedTrxCount = account.usedTrxCount
                localAccount.allowedTrxCount = account.allowedTrxCount
                val subscription = com.cybedex.storage.model.Subscription()
                subscription.id = account.subscriptionId
                subscription.planId = account.planId
                subscription.planName = account.planName
                subscription.status = account.subscriptionStatus
                localAccount.subscription = subscription
                LocalStorage.setAccount(localAccount)
                // Dividing by a Double keeps the fraction: 30 used of 120 allowed gives 0.25,
                // shown as 25.0 percent.
                val trPercentage = (account.usedTrxCount / account.allowedTrxCount.toDouble()) * 100
                MyleApplication.showNotification(trPercentage)
            }
        } else {
            val gson = Gson()
            val error = gson.fromJson(response.errorBody().string(), ErrorResponse::class.java)
            // The error goes to checkAuthorizedUser before its fields are written, and resultCode
            // keeps whatever value the caller set.
            MyleApplication.checkAuthorizedUser(error)
            resultBundle.putInt(APIService.ERROR_CODE, error.statusCode)
            resultBundle.putString(APIService.ERROR_MESSAGE, error.message)
        }
    }
}
