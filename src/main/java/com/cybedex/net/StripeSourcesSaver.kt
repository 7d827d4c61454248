/*
 * Fetches the customer's payment methods and mirrors them into the local database and
 * default-source storage. On success the source table is cleared and refilled with one row per
 * returned card, and the card matching the customer's defaultSource is saved as the default. On
 * failure the error body is parsed and checked for lost authorization, and its status code and
 * message are copied into the bundle. The result code is set to STATUS_SUCCESS before any storage
 * work, so it reports the request and not the save.
 */
package com.cybedex.net

import android.os.Bundle

import com.google.gson.Gson
import com.cybedex.MyleApplication
import com.cybedex.model.AuthTicket
import com.cybedex.net.response.ErrorResponse
import com.cybedex.net.response.StripeCustomerResponse
import com.cybedex.storage.LocalStorage
import com.cybedex.storage.model.StripeSource

import kotlin.jvm.internal.Ref

internal class StripeSourcesSaver(private val handler: APIService.ServiceHandler,
                                  private val resultCode: Ref.IntRef,
                                  private val resultBundle: Bundle): (AuthTicket)-> Unit {
    override fun invoke(ticket: AuthTicket) {
        val response = APIService.callsManager.execute(StripeCustomerCall(ticket))
        val stripeCustomerResponse: StripeCustomerResponse? = response.body()
        if (response.isSuccessful) {
            resultCode.element = APIResultReceiver.STATUS_SUCCESS
            stripeCustomerResponse?.sources?.data?.let {
                // The table is cleared only when a source list came back, so a null body or list
                // leaves the old rows in place. Clearing before inserting means cards removed on
                // the server also disappear locally.
                handler.apiService.db.clearStripeSources()
                //no cards left - clear the default source
                if (it.isEmpty()) LocalStorage.saveDefaultSource(null)
                //save sources to local database
                for (srcItem in it) {
                    // The database row is the model StripeSource, which carries expiry, funding
                    // and address fields. The default keeps only id, last4 and brand, in the
                    // storage StripeSource.
                    val dbItem = com.cybedex.model.StripeSource()
                    dbItem.cardId = srcItem.cardId
                    dbItem.last4 = srcItem.last4
                    dbItem.brand = srcItem.brand
                    dbItem.expMonth = srcItem.expMonth
                    dbItem.expYear = srcItem.expYear
                    dbItem.funding = srcItem.funding
                    dbItem.name = srcItem.name
                    dbItem.addressLine1 = srcItem.addressLine1
                    dbItem.addressLine2 = srcItem.addressLine2
                    dbItem.addressCity = srcItem.addressCity
                    dbItem.addressState = srcItem.addressState
                    dbItem.addressZip = srcItem.addressZip
                    dbItem.addressCountry = srcItem.addressCountry
                    handler.apiService.db.insertStripeSource(dbItem)
                    //save default source to local storage
                    if (srcItem.cardId == stripeCustomerResponse.defaultSource) {
                        val defSource = StripeSource()
                        defSource.cardId = srcItem.cardId
                        defSource.last4 = srcItem.last4
                        defSource.brand = srcItem.brand
                        LocalStorage.saveDefaultSource(defSource)
                    }
                }
            }
        }
        else {
            //else get errors from server
            val errorResponse = Gson().fromJson(response.errorBody().string(), ErrorResponse::class.java)
            //check whether the user is still authorized
            MyleApplication.checkAuthorizedUser(errorResponse)
            // resultCode is written only on success, so on failure it keeps the value the caller
            // set.
            resultBundle.putInt(APIService.ERROR_CODE, errorResponse.statusCode)
            resultBundle.putString(APIService.ERROR_MESSAGE, errorResponse.message)
        }
    }
}
