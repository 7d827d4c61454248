/*
 * Installs a market mylet for the given ticket and reports the outcome through two holders the
 * caller supplies: resultCode is set only on success, while resultBundle gets the error code and
 * message on failure. The shared calls manager runs the request synchronously, and the local
 * database is updated only after the server accepts it.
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

internal class InstallMarketMyletHandler(private val handler: APIService.ServiceHandler,
                                        private val myletRdns: String,
                                        private val resultCode: Ref.IntRef,
                                        private val resultBundle: Bundle) : Function1<AuthTicket, Unit> {

    override fun invoke(result: AuthTicket) {
        val response = APIService.callsManager.execute(
                object : CallsManager.Callback<ResponseBody>() {
                    // The callback only builds the call; the calls manager is what executes it.
                    override fun onCreateCall(): Call<ResponseBody> = MyleRestAdapter.installMarketMylet(result, myletRdns)
                })

        if (response.isSuccessful) {
            resultCode.element = APIResultReceiver.STATUS_SUCCESS
            // The stored version id for this rdns is looked up first and then written back with
            // it.
            handler.apiService.db.updateStatusMyletFromMarket(handler.apiService.db.getVersionIdMylet(myletRdns), myletRdns)
        } else {
            val errorResponse = Gson().fromJson(response.errorBody().string(), ErrorResponse::class.java)
            MyleApplication.checkAuthorizedUser(errorResponse)
            resultBundle.putInt(APIService.ERROR_CODE, errorResponse.statusCode)
            resultBundle.putString(APIService.ERROR_MESSAGE, errorResponse.message)
        }
    }
}
