/*
 * Holds the user name and password body for getAppTicket.
 */
package com.cybedex.net.request

data class AuthTicketRequest(
        val userName: String,
        val password: String
)
