/*
 * Fetches key phrases for the given ticket through the shared calls manager. On success it sets
 * resultCode to success and hands the phrases to the database. On failure it parses the error body
 * with Gson, lets the application check whether the user is still authorized, and copies the code
 * and message into resultBundle for the caller.
 */
package com.cybedex.net

import android.os.Bundle
import com.google.gson.Gson
import com.cybedex.MyleApplication
import com.cybedex.model.AuthTicket
import com.cybedex.net.response.ErrorResponse
import com.cybedex.net.response.KeyPhrasesResponse
import kotlin.jvm.internal.Ref
import retrofit2.Call

internal class KeyPhrasesResultHandler(private val handler: APIService.ServiceHandler,
                                      private val resultCode: Ref.IntRef,
                                      private val resultBundle: Bundle) : Function1<AuthTicket, Unit> {

    override fun invoke(result: AuthTicket) {
        val response = APIService.callsManager.execute(
                object : CallsManager.Callback<KeyPhrasesResponse>() {
                    override fun onCreateCall(): Call<KeyPhrasesResponse> = MyleRestAdapter.getKeyPhrases(result)
                })

        // The body is null when it is missing, and the null is passed on to the save call.
        val keyPhrasesResponse = response.body()

        if (response.isSuccessful) {
            resultCode.element = APIResultReceiver.STATUS_SUCCESS
            handler.apiService.db.saveKeyPhrasesFromNet(keyPhrasesResponse?.myletKeyphrases)
        } else {
            // The error body is read as a string once and parsed into an ErrorResponse.
            val errorResponse = Gson().fromJson(response.errorBody().string(), ErrorResponse::class.java)
            MyleApplication.checkAuthorizedUser(errorResponse)
            resultBundle.putInt(APIService.ERROR_CODE, errorResponse.statusCode)
            resultBundle.putString(APIService.ERROR_MESSAGE, errorResponse.message)
        }
    }
}
