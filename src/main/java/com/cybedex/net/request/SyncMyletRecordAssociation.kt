/*
 * Wraps an optional MyletRecordAssociationRequest under recordMylets, null unless set.
 */
package com.cybedex.net.request

import com.cybedex.net.model.request.MyletRecordAssociationRequest

data class SyncMyletRecordAssociation(
    var recordMylets: MyletRecordAssociationRequest? = null
)
