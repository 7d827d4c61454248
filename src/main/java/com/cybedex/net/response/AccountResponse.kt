/*
 * Holds one mutable Account; data class supplies equals and copy.
 */
package com.cybedex.net.response

import com.cybedex.net.model.response.Account

data class AccountResponse (
    var account: Account
)
