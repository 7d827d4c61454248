/*
 * Sets the shared result code to STATUS_SUCCESS only when the service's server-time check passes;
 * the ticket is not used.
 */
package com.cybedex.net

import com.cybedex.model.AuthTicket

import kotlin.jvm.internal.Ref

internal class ServerTimeChecker(private val handler: APIService.ServiceHandler,
                                 private val resultCode: Ref.IntRef): (AuthTicket) -> Unit {
    override fun invoke(ticket: AuthTicket) {
        if (handler.apiService.checkServerTime()) resultCode.element = APIResultReceiver.STATUS_SUCCESS
    }
}
