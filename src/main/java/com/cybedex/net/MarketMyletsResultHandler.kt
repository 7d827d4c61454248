/*
 * Refreshes the local list of market mylets for the given ticket through the shared calls manager.
 * On success it marks resultCode as success, empties the stored market mylets and saves the
 * fetched body. On failure it parses the error with Gson, passes it to the authorization check and
 * puts the code and message into resultBundle.
 */
package com.cybedex.net

import android.os.Bundle
import com.google.gson.Gson
import com.cybedex.MyleApplication
import com.cybedex.model.AuthTicket
import com.cybedex.net.response.ErrorResponse
import com.cybedex.net.response.MarketMyletsResponse
import kotlin.jvm.internal.Ref
import retrofit2.Call

internal class MarketMyletsResultHandler(private val handler: APIService.ServiceHandler,
                                        private val resultCode: Ref.IntRef,
                                        private val resultBundle: Bundle) : Function1<AuthTicket, Unit> {

    override fun invoke(result: AuthTicket) {
        val response = APIService.callsManager.execute(
                object : CallsManager.Callback<MarketMyletsResponse>() {
                    override fun onCreateCall(): Call<MarketMyletsResponse> = MyleRestAdapter.getMyletsFromMarket(result)
                })

        val marketMyletsResponse = response.body()

        if (response.isSuccessful) {
            resultCode.element = APIResultReceiver.STATUS_SUCCESS
            // Clearing before saving leaves only the latest server list in the table, and the body
            // saved next may be null.
            handler.apiService.db.clearMyletsFromMarket()
            handler.apiService.db.saveMarketMyletsFromNet(marketMyletsResponse)
        } else {
            val errorResponse = Gson().fromJson(response.errorBody().string(), ErrorResponse::class.java)
            MyleApplication.checkAuthorizedUser(errorResponse)
            resultBundle.putInt(APIService.ERROR_CODE, errorResponse.statusCode)
            resultBundle.putString(APIService.ERROR_MESSAGE, errorResponse.message)
        }
    }
}
