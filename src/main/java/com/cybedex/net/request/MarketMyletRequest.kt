/*
 * Names the market mylet to install or uninstall by myletRdns.
 */
package com.cybedex.net.request

data class MarketMyletRequest(
    val myletRdns: String
)
