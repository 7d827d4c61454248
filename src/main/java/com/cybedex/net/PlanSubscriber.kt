/*
 * Subscribes the ticket's account to a plan whose id and optional coupon come from a Message's
 * data. Success sets STATUS_SUCCESS in the shared Ref.IntRef. On failure, checkAuthorizedUser sees
 * the parsed error first, and then its code and message go into the shared Bundle.
 */
package com.cybedex.net

import android.os.Bundle
import android.os.Message
import com.google.gson.Gson
import com.cybedex.MyleApplication
import com.cybedex.model.AuthTicket
import com.cybedex.net.response.ErrorResponse
import kotlin.jvm.internal.Ref
import okhttp3.ResponseBody
import retrofit2.Call

internal class PlanSubscriber(
        private val msg: Message,
        private val resultCode: Ref.IntRef,
        private val resultBundle: Bundle) : (AuthTicket) -> Unit {

    override fun invoke(result: AuthTicket) {
        // A missing plan id becomes an empty string, while a missing coupon stays null and is
        // passed on as null.
        val planId = msg.data.getString(APIServiceHelper.PLAN_ID, "")
        val coupon = msg.data.getString(APIServiceHelper.COUPON, null)
        val response = APIService.callsManager.execute(object : CallsManager.Callback<ResponseBody>() {

            override fun onCreateCall(): Call<ResponseBody> {
                return MyleRestAdapter.subscribeToPlan(result, planId, coupon)
            }
        })
        if (response.isSuccessful) {
            resultCode.element = APIResultReceiver.STATUS_SUCCESS
        } else {
            val gson = Gson()
            val error = gson.fromJson(response.errorBody().string(), ErrorResponse::class.java)
            MyleApplication.checkAuthorizedUser(error)
            resultBundle.putInt(APIService.ERROR_CODE, error.statusCode)
            resultBundle.putString(APIService.ERROR_MESSAGE, error.message)
        }
    }
}
