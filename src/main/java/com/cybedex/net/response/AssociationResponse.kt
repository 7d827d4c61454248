/*
 * Holds a mutable reference to a read-only list of Association entries.
 */
package com.cybedex.net.response

import com.cybedex.net.model.response.Association

data class AssociationResponse(
    var recordMylets: List<Association>
)
