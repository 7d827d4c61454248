/*
 * Holds a mutable reference to a read-only list of Mylet entries.
 */
package com.cybedex.net.response

import com.cybedex.net.model.response.Mylet

data class MyletsResponse(
    var mylets: List<Mylet>
)
