/*
 * Runs the records sync step: it sends locations newer than the stored cutoff with the records
 * request and, on success, saves records, mylets and record-mylet links, shows a notification and
 * stores the newest record update time. Errors are parsed, checked by
 * MyleApplication.checkAuthorizedUser and written into the shared resultBundle; resultCode changes
 * only on success.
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
 * Handler call records async http request.
 * Contains any needed parameters inside.
 */
internal class RecordsSyncHandler(private val handler: APIService.ServiceHandler, private val resultCode: Ref.IntRef, private val resultBundle: Bundle) : (AuthTicket) -> Unit {
    override fun invoke(result: AuthTicket) {
        // Uses the same LocalStorage cutoff that the mylets step reads and writes.
        val updated = handler.apiService.db.getLatestLocations(LocalStorage.getLastSentMaxLocationTime())
        val response = APIService.callsManager.execute(RecordsCallback(result, updated))

        val recordsResponse = response.body()

        if (response.isSuccessful) {
            resultCode.element = APIResultReceiver.STATUS_SUCCESS

            // An empty list leaves the cutoff unchanged, and a failed request never moves it, so
            // unsent locations go out next time.
            if (!updated.isEmpty()) {
                //remember this value for next time.
                LocalStorage.saveLastSentMaxLocationTime(updated[0].time.toLong())
            }

            //write all to db
            val records = recordsResponse?.records
            // Everything is saved before maxLastUpdateRecords is read at the end, so the stored
            // sync time covers this response.
            handler.apiService.db.saveRecordsFromNet(records)
            handler.apiService.db.saveMyletFromNet(recordsResponse?.mylets)

            val recordMylets = recordsResponse?.recordMylets
            handler.apiService.db.saveAssociationsFromNet(recordMylets)

            handler.apiService.showNotification(recordMylets, records)

            //remember last sync time
            LocalStorage.saveRecordLastUpdateTime(handler.apiService.db.maxLastUpdateRecords)
        } else {
            val error = Gson().fromJson(response.errorBody()!!.string(), ErrorResponse::class.java)

            //check for authenticity token
            MyleApplication.checkAuthorizedUser(error)

            ErrorBundleWriter(resultBundle)(error)
        }
    }
}
