/*
 * Bundles optional mylets and location payloads; both start null and can be assigned later.
 */
package com.cybedex.net.request

import com.cybedex.net.model.request.MyletsRequest

data class SyncMyletsRequest(
    var mylets: MyletsRequest? = null,
    var location: LocationRequest? = null
)
