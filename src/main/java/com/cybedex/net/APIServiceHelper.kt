/*
 * Turns each API operation into a Bundle and passes it, with the stored Context, to
 * APIService.createRequest. The Bundle holds an integer command code under APIService.COMMAND, the
 * operation's arguments under the string keys declared here, and the caller's APIResultReceiver
 * under CALLBACK. There is one shared Context for the whole object, so init must run before any
 * request method; otherwise requests go out with a null Context. None of the request methods
 * return a value, so results can only arrive through the receiver placed in the Bundle.
 * interruptService and reset pass straight through to APIService.
 */
package com.cybedex.net

import android.content.Context
import android.os.Bundle

object APIServiceHelper {

    /**
     * These are the keys under which request arguments are stored in the Bundle. Each request
     * method writes its arguments only under these names, so a key is shared wherever two
     * operations send the same kind of value.
     */
    val USERNAME = "username"
    val PASSWORD = "password"
    val EMAIL = "email"
    val CALLBACK = "callback"
    val DEV_MODE = "dev_mode"
    val MYLET_RDNS = "mylet_rdns"
    val MAC = "mac"
    val HARDWARE_VERSION = "hardware_version"
    val PLAN_ID = "plan_id"
    val COUPON = "coupon"
    val CARD_ID = "card_id"
    val TOKEN_ID = "token_id"

    /**
     * These are the command codes stored under APIService.COMMAND, one per request method. The
     * values run from 1 to 18 with no repeats, so a new operation needs a number that is not yet
     * in use.
     */
    const val API_METHOD_LOGIN = 1
    const val API_METHOD_REGISTER = 2
    const val API_METHOD_GET_MYLETS = 3
    const val API_METHOD_GET_RECORDS = 4
    const val API_METHOD_GET_ASSOCIATIONS = 5
    const val API_METHOD_GET_KEY_PHRASES = 6
    const val API_METHOD_GET_MARKET_MYLETS = 7
    const val API_METHOD_INSTALL_MARKET_MYLET = 8
    const val API_METHOD_UNINSTALL_MARKET_MYLET = 9
    const val API_METHOD_SYNC_ACCOUNT = 10
    const val API_METHOD_SEND_DEVICE = 11
    const val API_METHOD_GET_ACCOUNT_SUBSCRIPTION = 12
    const val API_METHOD_GET_STRIPE_PLANS = 13
    const val API_METHOD_SUBSCRIBE_TO_PLAN = 14
    const val API_METHOD_GET_PAYMENT_METHODS = 15
    const val API_METHOD_SELECT_DEFAULT_STRIPE_SOURCE = 16
    const val API_METHOD_ADD_STRIPE_SOURCE = 17
    const val API_METHOD_GET_SERVER_TIME = 18

    /**
     * init sets this field and every request method reads it. It stays null until init is called
     * and keeps whatever Context was passed, for as long as this singleton lives.
     */
    private var context: Context? = null

    fun init(context: Context?) {
        this.context = context
    }

    /**
     * The dev-mode flag is sent as a byte rather than a boolean: isDevMode = true puts byte 1
     * under DEV_MODE, and false puts byte 0.
     */
    fun login(email: String, password: String, isDevMode: Boolean, callback: APIResultReceiver?) {
        var data = Bundle()
        data.putInt(APIService.COMMAND, API_METHOD_LOGIN)
        data.putString(EMAIL, email)
        data.putString(PASSWORD, password)
        data.putByte(DEV_MODE, (if (isDevMode) 1 else 0).toByte())
        data.putParcelable(CALLBACK, callback)
        APIService.createRequest(context, data)
    }

    /**
     * Unlike login, this request carries a username as well as email and password, and it has no
     * dev-mode flag.
     */
    fun register(username: String, password: String, email: String, callback: APIResultReceiver?) {
        var data = Bundle()
        data.putInt(APIService.COMMAND, API_METHOD_REGISTER)
        data.putString(USERNAME, username)
        data.putString(PASSWORD, password)
        data.putString(EMAIL, email)
        data.putParcelable(CALLBACK, callback)
        APIService.createRequest(context, data)
    }

    /**
     * Requests that take no arguments, like this one, put only the command code and the callback
     * into the Bundle.
     */
    fun syncAccount(callback: APIResultReceiver?) {
        var data = Bundle()
        data.putInt(APIService.COMMAND, API_METHOD_SYNC_ACCOUNT)
        data.putParcelable(CALLBACK, callback)
        APIService.createRequest(context, data)
    }

    fun getMylets(callback: APIResultReceiver?) {
        var data = Bundle()
        data.putInt(APIService.COMMAND, API_METHOD_GET_MYLETS)
        data.putParcelable(CALLBACK, callback)
        APIService.createRequest(context, data)
    }

    fun getRecords(callback: APIResultReceiver?) {
        var data = Bundle()
        data.putInt(APIService.COMMAND, API_METHOD_GET_RECORDS)
        data.putParcelable(CALLBACK, callback)
        APIService.createRequest(context, data)
    }

    fun getAssociations(callback: APIResultReceiver?) {
        var data = Bundle()
        data.putInt(APIService.COMMAND, API_METHOD_GET_ASSOCIATIONS)
        data.putParcelable(CALLBACK, callback)
        APIService.createRequest(context, data)
    }

    fun getKeyPhrases(callback: APIResultReceiver?) {
        var data = Bundle()
        data.putInt(APIService.COMMAND, API_METHOD_GET_KEY_PHRASES)
        data.putParcelable(CALLBACK, callback)
        APIService.createRequest(context, data)
    }

    fun getMarketMylets(callback: APIResultReceiver?) {
        var data = Bundle()
        data.putInt(APIService.COMMAND, API_METHOD_GET_MARKET_MYLETS)
        data.putParcelable(CALLBACK, callback)
        APIService.createRequest(context, data)
    }

    /**
     * Install and uninstall both send the mylet identifier under MYLET_RDNS. They differ only in
     * their command code, 8 versus 9.
     */
    fun installMarketMylet(myletRdns: String, callback: APIResultReceiver?) {
        var data = Bundle()
        data.putInt(APIService.COMMAND, API_METHOD_INSTALL_MARKET_MYLET)
        data.putString(MYLET_RDNS, myletRdns)
        data.putParcelable(CALLBACK, callback)
        APIService.createRequest(context, data)
    }

    fun uninstallMarketMylet(myletRdns: String, callback: APIResultReceiver?) {
        var data = Bundle()
        data.putInt(APIService.COMMAND, API_METHOD_UNINSTALL_MARKET_MYLET)
        data.putString(MYLET_RDNS, myletRdns)
        data.putParcelable(CALLBACK, callback)
        APIService.createRequest(context, data)
    }

    /**
     * The MAC and hardware version strings are passed exactly as given; nothing here formats or
     * checks them.
     */
    fun sendDevice(mac: String, hardwareVersion: String, callback: APIResultReceiver?) {
        var data = Bundle()
        data.putInt(APIService.COMMAND, API_METHOD_SEND_DEVICE)
        data.putString(MAC, mac)
        data.putString(HARDWARE_VERSION, hardwareVersion)
        data.putParcelable(CALLBACK, callback)
        APIService.createRequest(context, data)
    }

    fun getAccountSubscription(callback: APIResultReceiver?) {
        var data = Bundle()
        data.putInt(APIService.COMMAND, API_METHOD_GET_ACCOUNT_SUBSCRIPTION)
        data.putParcelable(CALLBACK, callback)
        APIService.createRequest(context, data)
    }

    fun getStripePlans(callback: APIResultReceiver?) {
        var data = Bundle()
        data.putInt(APIService.COMMAND, API_METHOD_GET_STRIPE_PLANS)
        data.putParcelable(CALLBACK, callback)
        APIService.createRequest(context, data)
    }

    /**
     * coupon may be null. Bundle.putString stores the null under COUPON, so the key is present
     * whether or not a coupon was given.
     */
    fun subscribeToPlan(planId: String, coupon: String?, callback: APIResultReceiver?) {
        var data = Bundle()
        data.putInt(APIService.COMMAND, API_METHOD_SUBSCRIBE_TO_PLAN)
        data.putString(PLAN_ID, planId)
        data.putString(COUPON, coupon)
        data.putParcelable(CALLBACK, callback)
        APIService.createRequest(context, data)
    }

    fun getPaymentMethods(callback: APIResultReceiver?) {
        var data = Bundle()
        data.putInt(APIService.COMMAND, API_METHOD_GET_PAYMENT_METHODS)
        data.putParcelable(CALLBACK, callback)
        APIService.createRequest(context, data)
    }

    /**
     * This request picks a default source by card id. addStripeSource below sends a token id under
     * its own key, TOKEN_ID.
     */
    fun selectDefaultStripeSource(cardId: String, callback: APIResultReceiver?) {
        var data = Bundle()
        data.putInt(APIService.COMMAND, API_METHOD_SELECT_DEFAULT_STRIPE_SOURCE)
        data.putString(CARD_ID, cardId)
        data.putParcelable(CALLBACK, callback)
        APIService.createRequest(context, data)
    }

    fun addStripeSource(tokenId: String, callback: APIResultReceiver?) {
        var data = Bundle()
        data.putInt(APIService.COMMAND, API_METHOD_ADD_STRIPE_SOURCE)
        data.putString(TOKEN_ID, tokenId)
        data.putParcelable(CALLBACK, callback)
        APIService.createRequest(context, data)
    }

    fun getServerTime(callback: APIResultReceiver?) {
        val data = Bundle()
        data.putInt(APIService.COMMAND, API_METHOD_GET_SERVER_TIME)
        data.putParcelable(CALLBACK, callback)
        APIService.createRequest(context, data)
    }

    /**
     * The listener is wrapped in a lambda handed to APIService.interruptService. If the listener
     * is null, the lambda does nothing when invoked.
     */
    fun interruptService(callback: APIServiceHelperListener?) {
        APIService.interruptService {
            if (callback != null) {
                callback.execute()
            }
        }
    }

    /**
     * This only calls APIService.reset; the stored Context is left as it is.
     */
    fun reset() {
        APIService.reset()
    }

    /**
     * This is the action run by the lambda that interruptService builds.
     */
    interface APIServiceHelperListener {
        fun execute()
    }

}
