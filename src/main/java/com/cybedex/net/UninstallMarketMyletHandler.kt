/*
 * Uninstalls a market mylet for the given ticket with a request that the shared calls manager runs
 * synchronously. On success it sets resultCode and resets the mylet's stored status. On failure
 * the error is parsed with Gson, checked for user authorization and copied into resultBundle as a
 * code and message.
 */
package com.cybedex.net

import android.os.Bundle
import com.google.gson.Gson
import com.cybedex.MyleApplication
import com.cybedex.model.AuthTicket
import com.cybedex.net.response.ErrorResponse
import kotlin.jvm.internal.Ref
import okhttp3.ResponseBody
import retrofit2.Call

internal class UninstallMarketMyletHandler(private val handler: APIService.ServiceHandler,
                                          private val myletRdns: String,
                                          private val resultCode: Ref.IntRef,
                                          private val resultBundle: Bundle) : Function1<AuthTicket, Unit> {

    override fun invoke(result: AuthTicket) {
        val response = APIService.callsManager.execute(
                object : CallsManager.Callback<ResponseBody>() {
                    // The callback only builds the call; the calls manager is what executes it.
                    override fun onCreateCall(): Call<ResponseBody> = MyleRestAdapter.uninstallMarketMylet(result, myletRdns)
                })

        if (response.isSuccessful) {
            resultCode.element = APIResultReceiver.STATUS_SUCCESS
            // Passes 0 where the install handler passes the stored version id for the same rdns.
            handler.apiService.db.updateStatusMyletFromMarket(0, myletRdns)
        } else {
            val errorResponse = Gson().fromJson(response.errorBody().string(), ErrorResponse::class.java)
            MyleApplication.checkAuthorizedUser(errorResponse)
            resultBundle.putInt(APIService.ERROR_CODE, errorResponse.statusCode)
            resultBundle.putString(APIService.ERROR_MESSAGE, errorResponse.message)
        }
    }
}
