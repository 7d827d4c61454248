/*
 * Combines optional records, location, recordMylets and mylets payloads with an account number
 * that defaults to 1.
 */
package com.cybedex.net.request

import com.cybedex.net.model.request.MyletRecordAssociationRequest
import com.cybedex.net.model.request.MyletsRequest
import com.cybedex.net.model.request.RecordsRequest

/**
 * Every property has a default, so a no-argument instance works and fields can be filled in
 * afterwards.
 */
data class SyncRecordsRequest(
    var records: RecordsRequest? = null,
    var location: LocationRequest? = null,
    var recordMylets: MyletRecordAssociationRequest? = null,
    var mylets: MyletsRequest? = null,
    var account: Int = 1
)
