/*
 * Bundles records, their mylet associations, the mylets and the account into one response object.
 */
package com.cybedex.net.response

import com.cybedex.net.model.response.Account
import com.cybedex.net.model.response.Association
import com.cybedex.net.model.response.Mylet
import com.cybedex.net.model.response.Record

data class RecordsResponse(var records: List<Record>,
                           var recordMylets: List<Association>, var mylets: List<Mylet>, var account: Account)
