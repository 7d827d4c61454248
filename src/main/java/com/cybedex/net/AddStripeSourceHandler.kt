/*
 * Runs the add-Stripe-source request for a ticket, using the token id from the message data, and
 * reports the outcome through the shared result code and bundle. On success it sets the code to
 * STATUS_SUCCESS and stores the returned source id. On failure it parses the error body, passes it
 * to the authorization check, and copies its status code and message into the bundle.
 */
package com.cybedex.net

import android.os.Bundle
import android.os.Message

import com.google.gson.Gson
import com.cybedex.MyleApplication
import com.cybedex.model.AuthTicket
import com.cybedex.net.response.ErrorResponse
import com.cybedex.net.response.NewStripeSourceResponse
import com.cybedex.storage.LocalStorage

import kotlin.jvm.internal.Ref

internal class AddStripeSourceHandler(private val msg: Message,
                                      private val resultCode: Ref.IntRef,
                                      private val resultBundle: Bundle): (AuthTicket)-> Unit {
    override fun invoke(ticket: AuthTicket) {
        // A missing TOKEN_ID falls back to an empty string, which is still sent.
        val tokenId = msg.data.getString(APIServiceHelper.TOKEN_ID, "")
        val response = APIService.callsManager.execute(AddStripeSourceCall(ticket,
                                                                           tokenId))
        val result: NewStripeSourceResponse? = response.body()
        if (response.isSuccessful) {
            resultCode.element = APIResultReceiver.STATUS_SUCCESS
            // The body can be null even on success, and then a null id is passed to
            // saveNewStripeSourceId.
            LocalStorage.saveNewStripeSourceId(result?.sourceId)
        }
        else {
            //else get errors from server
            val errorResponse = Gson().fromJson(response.errorBody().string(), ErrorResponse::class.java)
            //check whether the user is still authorized
            MyleApplication.checkAuthorizedUser(errorResponse)
            // resultCode is written only on success, so on failure it keeps whatever value the
            // caller gave it.
            resultBundle.putInt(APIService.ERROR_CODE, errorResponse.statusCode)
            resultBundle.putString(APIService.ERROR_MESSAGE, errorResponse.message)
        }
    }
}
