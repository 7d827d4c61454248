/*
 * Holds a mutable reference to a read-only list of KeyPhrase entries.
 */
package com.cybedex.net.response

import com.cybedex.net.model.response.KeyPhrase

data class KeyPhrasesResponse(
    var myletKeyphrases: List<KeyPhrase>
)
