/*
 * Mutable holder for a client and nested rows of nullable values, all defaulting to null.
 */
package com.cybedex.net.request

import java.util.ArrayList

data class LocationRequest(
    var client: String? = null,
    var create: ArrayList<ArrayList<Any?>>? = null
)
