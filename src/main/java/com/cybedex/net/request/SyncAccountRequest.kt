/*
 * Holds one mutable account number that is 1 unless given.
 */
package com.cybedex.net.request

data class SyncAccountRequest(
    var account: Int = 1
)
