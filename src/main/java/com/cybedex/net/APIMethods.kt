/*
 * Holds the server endpoint paths as string constants and pairs each with its HTTP verb in the
 * methods map, so one constant gives a caller both path and verb. All state lives in the companion
 * object.
 */
package com.cybedex.net

import kotlin.collections.HashMap

class APIMethods {

    companion object {

        const val LOGIN = "/v0/account/login"
        const val REGISTER = "/v0/account/register"
        const val SERVER_TIME = "/v0/time"
        const val GET_USER_TICKET = "/oz/reissue"
        const val AUTH_APP = "/oz/app"
        const val SYNC = "/v0/sync"
        /**
         * {recordId} is a placeholder; the map key is this template text, so a verb lookup must
         * use the constant, not the path after substitution.
         */
        const val PLAY_AUDIO = "/v0/record/{recordId}/audio"
        const val MARKET = "/v0/market"
        const val INSTALL_MYLET = "/v0/market/install"
        const val UNINSTALL_MYLET = "/v0/market/uninstall"
        const val TAP_IMAGE = "/v0/tap-image"
        const val DEVICE = "/v0/device"
        const val ACCOUNT_SUBSCRIPTION = "/v0/account/subscription"
        const val STRIPE_PLANS = "/v0/stripe/plan"
        /**
         * This has the same text as ACCOUNT_SUBSCRIPTION, so both share one map entry and a lookup
         * with either gives GET.
         */
        const val SUBSCRIBE_PLAN = "/v0/account/subscription"
        const val PAYMENT_METHODS = "/v0/stripe/customer"
        const val DEFAULT_STRIPE_SOURCE = "/v0/stripe/customer/default-source"
        const val ADD_STRIPE_SOURCE = "/v0/stripe/customer/sources"

        /**
         * Keyed by path text; a path with no entry gives null from get.
         */
        val methods: HashMap<String, String> = hashMapOf(
                AUTH_APP to "POST",
                LOGIN to "POST",
                REGISTER to "POST",
                SERVER_TIME to "GET",
                GET_USER_TICKET to "POST",
                SYNC to "POST",
                PLAY_AUDIO to "GET",
                MARKET to "GET",
                INSTALL_MYLET to "POST",
                UNINSTALL_MYLET to "POST",
                TAP_IMAGE to "GET",
                DEVICE to "PUT",
                ACCOUNT_SUBSCRIPTION to "GET",
                STRIPE_PLANS to "GET",
                PAYMENT_METHODS to "GET",
                DEFAULT_STRIPE_SOURCE to "POST",
                ADD_STRIPE_SOURCE to "POST"
        )

    }

}
