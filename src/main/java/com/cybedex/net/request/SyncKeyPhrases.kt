/*
 * Wraps an optional KeyPhrasesRequest that starts null and can be set later.
 */
package com.cybedex.net.request

import com.cybedex.net.model.request.KeyPhrasesRequest

data class SyncKeyPhrases(
    var myletKeyphrases: KeyPhrasesRequest? = null
)
