/*
 * Runs the associations sync step once an auth ticket is available, executing the request
 * synchronously through APIService.callsManager. On success it stores the returned record-mylet
 * links and shows a notification for them; on failure it parses the error, passes it to
 * MyleApplication.checkAuthorizedUser and copies code and message into the bundle. Results reach
 * the caller only by mutating the shared resultCode and resultBundle.
 */
package com.cybedex.net

import android.os.Bundle
import com.google.gson.Gson
import com.cybedex.MyleApplication
import com.cybedex.model.AuthTicket
import com.cybedex.net.response.ErrorResponse
import kotlin.jvm.internal.Ref

/**
 * Handler call associations async http request.
 * Contains any needed parameters inside.
 */
internal class AssociationsSyncHandler(private val handler: APIService.ServiceHandler, private val resultCode: Ref.IntRef, private val resultBundle: Bundle) : (AuthTicket) -> Unit {
    override fun invoke(result: AuthTicket) {
        val response = APIService.callsManager.execute(AssociationsCallback(result))

        val associationResponse = response.body()

        if (response.isSuccessful) {
            // resultCode is set only here, so on failure it keeps the caller's value.
            resultCode.element = APIResultReceiver.STATUS_SUCCESS

            val recordMylets = associationResponse?.recordMylets

            //write all to db
            handler.apiService.db.saveAssociationsFromNet(recordMylets)

            handler.apiService.showNotification(recordMylets)
        } else {
            val error = Gson().fromJson(response.errorBody()!!.string(), ErrorResponse::class.java)

            //check for authenticity token
            MyleApplication.checkAuthorizedUser(error)

            ErrorBundleWriter(resultBundle)(error)
        }
    }
}
