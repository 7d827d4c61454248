/*
 * Registers a user with the given name, email and password, signing the request with a ticket
 * rebuilt from an AuthTicketResponse. The response body is ignored, and a successful response only
 * sets the shared result code to STATUS_SUCCESS. On failure the error body is parsed and its
 * status code and message are copied into the bundle. Unlike the Stripe handlers, this one makes
 * no authorization check on the error.
 */
package com.cybedex.net

import android.os.Bundle

import com.google.gson.Gson
import com.cybedex.model.AuthTicket
import com.cybedex.net.response.AuthTicketResponse
import com.cybedex.net.response.ErrorResponse

import kotlin.jvm.internal.Ref

import okhttp3.ResponseBody

internal class AuthRegistrationHandler(private val username: String,
                                       private val email: String,
                                       private val password: String,
                                       private val resultCode: Ref.IntRef,
                                       private val resultBundle: Bundle): (AuthTicketResponse) -> Unit {
    override fun invoke(result: AuthTicketResponse) {
        // Copies the five response fields into an AuthTicket because register takes the model
        // type.
        val appAuthTicket = AuthTicket(result.id,
                result.app,
                result.exp,
                result.key,
                result.algorithm)
        val response = APIService.callsManager.execute(object: CallsManager.Callback<ResponseBody>() {
            override fun onCreateCall() =
                    MyleRestAdapter.register(appAuthTicket,
                            username,
                            email,
                            password)
        })
        if (response.isSuccessful) {
            resultCode.element = APIResultReceiver.STATUS_SUCCESS
        }
        else {
            //else get errors from server
            val errorResponse = Gson().fromJson(response.errorBody().string(), ErrorResponse::class.java)
            // resultCode is written only on success, so on failure it keeps whatever the caller
            // set.
            resultBundle.putInt(APIService.ERROR_CODE, errorResponse.statusCode)
            resultBundle.putString(APIService.ERROR_MESSAGE, errorResponse.message)
        }
    }
}
