/*
 * Asks the server to make a card the default Stripe source, using the card id from the message
 * data, and records the outcome in the shared result code and bundle. On success the returned
 * customer's sources are searched for the one matching its defaultSource. That card's id, last
 * four digits and brand are then saved locally as the default. On failure the error body is parsed
 * and checked for lost authorization, and its status code and message are copied into the bundle.
 */
package com.cybedex.net

import android.os.Bundle
import android.os.Message

import com.google.gson.Gson
import com.cybedex.MyleApplication
import com.cybedex.model.AuthTicket
import com.cybedex.net.response.ErrorResponse
import com.cybedex.net.response.StripeCustomerResponse
import com.cybedex.storage.LocalStorage
import com.cybedex.storage.model.StripeSource

import kotlin.jvm.internal.Ref

internal class SelectDefaultSourceHandler(private val msg: Message,
                                          private val resultCode: Ref.IntRef,
                                          private val resultBundle: Bundle): (AuthTicket)-> Unit {
    override fun invoke(ticket: AuthTicket) {
        // A missing CARD_ID falls back to an empty string, which is still sent.
        val cardId = msg.data.getString(APIServiceHelper.CARD_ID, "")
        val response = APIService.callsManager.execute(SelectDefaultSourceCall(ticket,
                                                                               cardId))
        val stripeCustomerResponse: StripeCustomerResponse? = response.body()
        if (response.isSuccessful) {
            resultCode.element = APIResultReceiver.STATUS_SUCCESS
            // A null body, sources or data skips the local save, but success is still reported.
            stripeCustomerResponse?.sources?.data?.let {
                for (item in it) {
                    // Matching uses the server's defaultSource, not the requested card id. If
                    // nothing matches, the stored default is left as it was.
                    if (item.cardId == stripeCustomerResponse.defaultSource) {
                        //save default source to local storage
                        val defSource = StripeSource()
                        defSource.cardId = item.cardId
                        defSource.last4 = item.last4
                        defSource.brand = item.brand
                        LocalStorage.saveDefaultSource(defSource)
                        // The loop stops at the first match, so a repeated card id is saved only
                        // once.
                        break
                    }
                }
            }
        }
        else {
            //else get errors from server
            val errorResponse = Gson().fromJson(response.errorBody().string(), ErrorResponse::class.java)
            //check whether the user is still authorized
            MyleApplication.checkAuthorizedUser(errorResponse)
            resultBundle.putInt(APIService.ERROR_CODE, errorResponse.statusCode)
            resultBundle.putString(APIService.ERROR_MESSAGE, errorResponse.message)
        }
    }
}
