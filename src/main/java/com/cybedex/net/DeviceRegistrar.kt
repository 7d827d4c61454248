/*
 * Registers a device, identified by its MAC address and hardware version, for the account of an
 * auth ticket. The response body is ignored: a success status sets STATUS_SUCCESS in the shared
 * Ref.IntRef. An error body is parsed with Gson and passed to checkAuthorizedUser, and its status
 * code and message are written into the shared Bundle.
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

internal class DeviceRegistrar(
        private val mac: String,
        private val hardwareVersion: String,
        private val resultCode: Ref.IntRef,
        private val resultBundle: Bundle) : (AuthTicket) -> Unit {

    override fun invoke(result: AuthTicket) {
        val response = APIService.callsManager.execute(object : CallsManager.Callback<ResponseBody>() {

            override fun onCreateCall(): Call<ResponseBody> {
                return MyleRestAdapter.sendDevice(result, mac, hardwareVersion)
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
