/*
 * Holds four String fields and one Long, all mutable and non-null.
 */
package com.cybedex.net.response

data class AuthTicketResponse (
        var id: String,
        var app: String,
        var exp: Long,
        var key: String,
        var algorithm: String
)
