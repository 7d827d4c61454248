/*
 * Turns an app ticket response into a user session. The app ticket is rebuilt from the response
 * fields and used to log in with the email and password, and the returned user ticket replaces the
 * stored one. The outcome flows back through resultCode, which is set only on success, and through
 * resultBundle, which gets the error code and message on failure.
 */
package com.cybedex.net

import android.os.Bundle
import com.google.gson.Gson
import com.cybedex.model.AuthTicket
import com.cybedex.net.response.AuthTicketResponse
import com.cybedex.net.response.ErrorResponse
import com.cybedex.storage.LocalStorage
import kotlin.jvm.internal.Ref
import retrofit2.Call
import retrofit2.Response

// Logs in with the app ticket and stores the user's ticket on success.
internal class LoginResultHandler(private val email: String,
                                 private val password: String,
                                 private val isDevMode: Boolean,
                                 private val resultCode: Ref.IntRef,
                                 private val resultBundle: Bundle) : Function1<AuthTicketResponse, Unit> {

    override fun invoke(result: AuthTicketResponse) {
        // The login call is given an AuthTicket that is built field by field from the app ticket
        // response.
        val appAuthTicket = AuthTicket(result.id, result.app, result.exp, result.key, result.algorithm)

        val response: Response<AuthTicketResponse> = APIService.callsManager.execute(
                object : CallsManager.Callback<AuthTicketResponse>() {
                    override fun onCreateCall(): Call<AuthTicketResponse> = MyleRestAdapter.login(appAuthTicket, email, password, isDevMode)
                }
        )

        if (response.isSuccessful) {
            resultCode.element = APIResultReceiver.STATUS_SUCCESS
            LocalStorage.saveUserEmail(email)
            // A null body makes this cast throw, so a successful response must carry the user
            // ticket.
            val userTicketResponse = response.body() as AuthTicketResponse
            LocalStorage.setAuthTicket(
                    AuthTicket(userTicketResponse.id, userTicketResponse.app, userTicketResponse.exp, userTicketResponse.key, userTicketResponse.algorithm))
        } else {
            // Unlike the other handlers here, this error path does not call checkAuthorizedUser.
            val errorResponse = Gson().fromJson(response.errorBody().string(), ErrorResponse::class.java)
            resultBundle.putInt(APIService.ERROR_CODE, errorResponse.statusCode)
            resultBundle.putString(APIService.ERROR_MESSAGE, errorResponse.message)
        }
    }
}
