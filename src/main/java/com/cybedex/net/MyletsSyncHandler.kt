/*
 * Runs the mylets sync step: it loads locations newer than the last-sent cutoff, sends them with
 * the mylets request, and on success saves the returned mylets and advances the cutoff. On failure
 * it parses the error, hands it to MyleApplication.checkAuthorizedUser and writes code and message
 * into the shared resultBundle.
 */
package com.cybedex.net

import android.os.Bundle
import com.google.gson.Gson
import com.cybedex.MyleApplication
import com.cybedex.model.AuthTicket
import com.cybedex.net.response.ErrorResponse
import com.cybedex.storage.LocalStorage
import kotlin.jvm.internal.Ref

/**
 * Handler call mylets async http request.
 * Contains any needed parameters inside.
 */
internal class MyletsSyncHandler(private val handler: APIService.ServiceHandler, private val resultCode: Ref.IntRef, private val resultBundle: Bundle) : (AuthTicket) -> Unit {
    override fun invoke(result: AuthTicket) {
        // The cutoff comes from LocalStorage, so only locations after the previous successful send
        // are included.
        val updated = handler.apiService.db.getLatestLocations(LocalStorage.getLastSentMaxLocationTime())
        val response = APIService.callsManager.execute(MyletsCallback(result, updated))

        val myletsResponse = response.body()

        if (response.isSuccessful) {
            resultCode.element = APIResultReceiver.STATUS_SUCCESS

            // The cutoff moves only after success, so a failed request resends the same locations;
            // the first element's time becomes the new cutoff.
            if (!updated.isEmpty()) {
                //remember this value for next time.
                LocalStorage.saveLastSentMaxLocationTime(updated[0].time.toLong())
            }

            //write all to db
            handler.apiService.db.saveMyletFromNet(myletsResponse?.mylets)
        } else {
            val error = Gson().fromJson(response.errorBody()!!.string(), ErrorResponse::class.java)

            //check for authenticity token
            MyleApplication.checkAuthorizedUser(error)

            ErrorBundleWriter(resultBundle)(error)
        }
    }
}
