/*
 * Replaces the stored subscription plans with the list fetched for an auth ticket, reaching the
 * database through the handler's APIService. Each plan's id, amount and name, plus its transaction
 * count when metadata exists, are copied into a SubscriptionPlan row. The outcome goes back
 * through the shared Ref.IntRef and Bundle.
 */
package com.cybedex.net

import android.os.Bundle
import com.google.gson.Gson
import com.cybedex.MyleApplication
import com.cybedex.model.AuthTicket
import com.cybedex.model.SubscriptionPlan
import com.cybedex.net.response.ErrorResponse
import com.cybedex.net.response.StripePlanResponse
import kotlin.jvm.internal.Ref
import retrofit2.Call

internal class StripePlansSyncer(
        private val handler: APIService.ServiceHandler,
        private val resultCode: Ref.IntRef,
        private val resultBundle: Bundle) : (AuthTicket) -> Unit {

    override fun invoke(result: AuthTicket) {
        val response = APIService.callsManager.execute(object : CallsManager.Callback<StripePlanResponse>() {

            override fun onCreateCall(): Call<StripePlanResponse> {
                return MyleRestAdapter.getStripePlans(result)
            }
        })
        val stripePlanResponse = response.body()
        if (response.isSuccessful) {
            resultCode.element = APIResultReceiver.STATUS_SUCCESS
            if (stripePlanResponse != null) {
                // Clearing before inserting drops plans the server no longer lists, so an empty
                // list leaves no plans. A null body leaves the stored plans untouched.
                handler.apiService.db.clearSubscriptionPlans()
                for (plan in stripePlanResponse) {
                    val subscriptionPlan = SubscriptionPlan()
                    subscriptionPlan.id = plan.id
                    subscriptionPlan.amount = plan.amount
                    subscriptionPlan.name = plan.name
                    val metadata = plan.metadata
                    // Without metadata, countTransactions keeps whatever value a new
                    // SubscriptionPlan starts with.
                    if (metadata != null) {
                        subscriptionPlan.countTransactions = metadata.countTransactions
                    }
                    handler.apiService.db.insertSubscriptionPlan(subscriptionPlan)
                }
            }
        } else {
            // Failures leave the stored plans as they were and only fill the bundle.
            val gson = Gson()
            val error = gson.fromJson(response.errorBody().string(), ErrorResponse::class.java)
            MyleApplication.checkAuthorizedUser(error)
            resultBundle.putInt(APIService.ERROR_CODE, error.statusCode)
            resultBundle.putString(APIService.ERROR_MESSAGE, error.message)
        }
    }
}
