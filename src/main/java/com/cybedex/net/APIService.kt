/*
 * Runs API requests one at a time on a background thread inside an Android service. createRequest
 * stamps each request bundle with a rising id and starts the service, and onStartCommand turns
 * each intent into a Message for ServiceHandler. The handler picks a branch by command. Login and
 * register go through getAppTicket, and every other command goes through checkUserTicket. Each
 * branch then calls a per-command success object or an error writer, and the result is sent to the
 * caller's ResultReceiver. Companion state (isAlive, isInterrupted, cancelCallback, callsManager)
 * is shared between the caller-facing functions and the handler thread. After interruptService,
 * createRequest returns 0 until reset is called.
 */
package com.cybedex.net

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Process
import android.support.v4.app.NotificationCompat
import android.support.v4.os.ResultReceiver
import android.text.TextUtils

import com.welreza.mylesdk.TapManager
import com.google.gson.Gson
import com.cybedex.MyleApplication
import com.cybedex.R
import com.cybedex.UI.MyletsActivity
import com.cybedex.UI.RecordDetailsActivity
import com.cybedex.model.AuthTicket
import com.cybedex.net.model.response.Association
import com.cybedex.net.model.response.Record
import com.cybedex.net.model.response.Status
import com.cybedex.net.response.AuthTicketResponse
import com.cybedex.net.response.ErrorAttributes
import com.cybedex.net.response.ErrorResponse
import com.cybedex.storage.DBManager
import com.cybedex.storage.LocalStorage
import com.cybedex.utils.LogUtils

import java.io.IOException

import kotlin.jvm.internal.Ref

/**
 * A started-only service: requests arrive as intents, and results go back through the
 * ResultReceiver carried in each intent, never through binding.
 */
class APIService : Service() {
    val TAG = "APIService"
    val CHANNEL_ID = "api_service"

    internal var db = DBManager.get()
    /**
     * Null until onCreate runs; onStartCommand uses safe calls, so an intent arriving without a
     * handler queues nothing.
     */
    private var serviceHandler: ServiceHandler? = null
    private var serviceLooper: Looper? = null

    companion object {
        /**
         * checkUserTicket treats a ticket with less than this margin left, 300000 ms, as expiring
         * and refreshes it first.
         */
        const val DELTA_EXPIRATION_TIME: Long = 5 * 60000L//5 minutes to millis

        /**
         * Bundle keys: COMMAND holds the API method, REQUEST_ID is written by createRequest,
         * CALLBACK holds the ResultReceiver, and the error keys name error fields.
         */
        val COMMAND = "command"
        val ERROR_CODE = "error_code"
        val ERROR_MESSAGE = "error_message"
        val REQUEST_ID = "request_id"
        val CALLBACK = "callback"

        /**
         * Codes used in ErrorResponse for failures produced locally: -1 when a call throws, -2
         * when no ticket key is stored.
         */
        const val TYPE_ERROR_CONNECTION = -1
        const val TYPE_ERROR_INVALID_TOKEN = -2

        /**
         * Set true in onCreate and false once the handler finds its queue empty; interruptService
         * reads it to decide whether it must run the cancel callback itself.
         */
        private var isAlive = false
        private var isInterrupted = false
        /**
         * Pre-incremented, so the first id is 1 and 0 can mean "refused because interrupted".
         */
        private var uniqueRequestId = 0L
        /**
         * Run at most once per interruption, then cleared, either by interruptService or at the
         * end of handleMessage.
         */
        private var cancelCallback: (() -> Unit)? = null
        /**
         * Held in the companion so interruptService can cancel a call running on the service
         * thread.
         */
        internal var callsManager = CallsManager()

        /**
         * Returns the new request id, or 0 while interrupted. The caller's bundle is changed in
         * place, because REQUEST_ID is added before it is copied into the intent.
         */
        fun createRequest(context: Context?, data: Bundle): Long {
            if (isInterrupted) {
                return 0
            }

            data.putLong(REQUEST_ID, ++uniqueRequestId)
            
            val intent = Intent(context, APIService::class.java)
            intent.putExtras(data)

            // On O and later the service must call startForeground soon after a foreground start,
            // which onCreate does.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context?.startForegroundService(intent)
            } else {
                context?.startService(intent)
            }

            return uniqueRequestId
        }

        /**
         * Cancels in-flight calls and stops new requests; the flag stays set until reset.
         */
        fun interruptService(callback: (() -> Unit)? = null) {
            isInterrupted = true
            cancelCallback = callback

            // Calls cancelation
            callsManager.cancel()

            // Immediate stopping of the service when is not running.
            if (!isAlive) {
                // A stopped service will never reach the end of handleMessage, so the callback
                // runs here instead.
                cancelCallback?.let { it() }
                cancelCallback = null
            }
        }

        /**
         * Clears the interruption and restarts ids at 1; without it, createRequest keeps returning
         * 0.
         */
        fun reset() {
            isInterrupted = false
            uniqueRequestId = 0
        }
    }

    override fun onBind(intent: Intent?): IBinder? {
        throw UnsupportedOperationException()
    }

    override fun onCreate() {
        super.onCreate()
        LogUtils.logD(TAG, "onCreate()")

        // On O and later the channel must exist before building the foreground notification that
        // startForeground needs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            var appName = getString(R.string.app_name)
            val importance = NotificationManager.IMPORTANCE_DEFAULT
		    val notificationChannel = NotificationChannel(CHANNEL_ID, appName, importance)
            (getSystemService(Context.NOTIFICATION_SERVICE)
                    as NotificationManager).createNotificationChannel(notificationChannel)

            val notifyIntent = Intent(this, MyletsActivity::class.java)
            // Tapping the notification opens MyletsActivity in a fresh task, clearing any existing
            // one.
            notifyIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            val pendingIntent = PendingIntent.getActivity(this, 0, notifyIntent,
                                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            val notification = NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.drawable.icon_notif_myle_logo)
                    .setContentTitle(appName)
                    .setContentIntent(pendingIntent)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .build()
            startForeground(1, notification)
        }

        isAlive = true

        // A single background-priority looper thread, so requests and their blocking network calls
        // run one after another in arrival order.
        val thread = HandlerThread(TAG, Process.THREAD_PRIORITY_BACKGROUND)
        thread.start()

        this.serviceLooper = thread.looper
        this.serviceHandler = ServiceHandler(serviceLooper)
    }

    /**
     * Every message uses what = 0, so hasMessages(0) counts queued requests. arg1 holds the
     * command, arg2 the startId later passed to stopSelf, and data the full intent extras.
     * START_NOT_STICKY means a killed service is not restarted, and queued requests are dropped.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        serviceHandler?.obtainMessage(0)?.apply {
            arg1 = intent?.getIntExtra(COMMAND, 0)!!
            arg2 = startId
            data = intent?.extras
        }.also { serviceHandler?.sendMessage(it) }

        return START_NOT_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtils.logD(TAG, "onDestroy()")
        // Each onCreate starts its own thread, so this one ends with the service.
        serviceLooper?.quitSafely()
    }

    inner class ServiceHandler(looper: Looper?) : Handler(looper) {
        /**
         * Exposes the outer service to handler objects, which receive this ServiceHandler rather
         * than the service.
         */
        val apiService = this@APIService

        override fun handleMessage(msg: Message) {
            LogUtils.logD(TAG, "handleMessage(${msg.arg1})")

            // If the caller sent no receiver, the work still runs but its result is dropped.
            val cb = msg.data.getParcelable<ResultReceiver>(CALLBACK)
            val data = Bundle()
            // A mutable int shared with the handler objects built below. It starts at failure, so
            // any path that never sets it, including an unknown command, reports failure.
            val status = Ref.IntRef()
            status.element = APIResultReceiver.STATUS_FAILURE

            when (msg.arg1) {
                APIServiceHelper.API_METHOD_LOGIN -> {
                    val email = msg.data.getString(APIServiceHelper.EMAIL, "")
                    val password = msg.data.getString(APIServiceHelper.PASSWORD, "")
                    // Dev mode is on only when the byte is exactly 1; a missing key reads as 0.
                    val devMode = msg.data.getByte(APIServiceHelper.DEV_MODE) == 1.toByte()
            
                    // Stores the server time offset before authenticating; its result is ignored,
                    // so login proceeds even if this fails.
                    checkServerTime()
                    
                    getAppTicket(email, password, devMode,
                            LoginResultHandler(email, password, devMode, status, data), ErrorBundleWriter(data))
                }
                APIServiceHelper.API_METHOD_REGISTER -> {
                    val username = msg.data.getString(APIServiceHelper.USERNAME, "")
                    val email = msg.data.getString(APIServiceHelper.EMAIL, "")
                    val password = msg.data.getString(APIServiceHelper.PASSWORD, "")
                    
                    checkServerTime()
                    
                    // Registration always requests the app ticket with dev mode off.
                    getAppTicket(email, password, false,
                            AuthRegistrationHandler(username, email, password, status, data), ErrorBundleWriter(data))
                }
                APIServiceHelper.API_METHOD_GET_MYLETS -> {
                    // From here on, every command needs a valid user ticket; the success object
                    // runs only with a ticket, and the error writer fills the same bundle.
                    checkUserTicket(MyletsSyncHandler(this, status, data), ErrorBundleWriter(data))
                }
                APIServiceHelper.API_METHOD_GET_RECORDS -> {
                    checkUserTicket(RecordsSyncHandler(this, status, data), ErrorBundleWriter(data))
                }
                APIServiceHelper.API_METHOD_GET_ASSOCIATIONS -> {
                    checkUserTicket(AssociationsSyncHandler(this, status, data), ErrorBundleWriter(data))
                }
                APIServiceHelper.API_METHOD_GET_KEY_PHRASES -> {
                    checkUserTicket(KeyPhrasesResultHandler(this, status, data), ErrorBundleWriter(data))
                }
                APIServiceHelper.API_METHOD_GET_MARKET_MYLETS -> {
                    checkUserTicket(MarketMyletsResultHandler(this, status, data), ErrorBundleWriter(data))
                }
                APIServiceHelper.API_METHOD_INSTALL_MARKET_MYLET -> {
                    val myletRdns = msg.data.getString(APIServiceHelper.MYLET_RDNS, "")
                    
                    checkUserTicket(InstallMarketMyletHandler(this, myletRdns, status, data), ErrorBundleWriter(data))
                }
                APIServiceHelper.API_METHOD_UNINSTALL_MARKET_MYLET -> {
                    val myletRdns = msg.data.getString(APIServiceHelper.MYLET_RDNS, "")
                    
                    checkUserTicket(UninstallMarketMyletHandler(this, myletRdns, status, data), ErrorBundleWriter(data))
                }
                APIServiceHelper.API_METHOD_SYNC_ACCOUNT -> {
                    checkUserTicket(AccountRefreshHandler(status, data), ErrorBundleWriter(data))
                }
                APIServiceHelper.API_METHOD_GET_ACCOUNT_SUBSCRIPTION -> {
                    checkUserTicket(AccountSubscriptionUpdater(status, data), ErrorBundleWriter(data))
                }
                APIServiceHelper.API_METHOD_SEND_DEVICE -> {
                    val mac = msg.data.getString(APIServiceHelper.MAC, "")
                    val hardwareRev = msg.data.getString(APIServiceHelper.HARDWARE_VERSION, "")
                    
                    checkUserTicket(DeviceRegistrar(mac, hardwareRev, status, data), ErrorBundleWriter(data))
                }
                APIServiceHelper.API_METHOD_GET_STRIPE_PLANS -> {
                    checkUserTicket(StripePlansSyncer(this, status, data), ErrorBundleWriter(data))
                }
                APIServiceHelper.API_METHOD_SUBSCRIBE_TO_PLAN -> {
                    // The whole message is passed so the handler can read its own arguments from
                    // msg.data.
                    checkUserTicket(PlanSubscriber(msg, status, data), ErrorBundleWriter(data))
                }
                APIServiceHelper.API_METHOD_GET_PAYMENT_METHODS -> {
                    checkUserTicket(StripeSourcesSaver(this, status, data), ErrorBundleWriter(data))
                }
                APIServiceHelper.API_METHOD_SELECT_DEFAULT_STRIPE_SOURCE -> {
                    checkUserTicket(SelectDefaultSourceHandler(msg, status, data), ErrorBundleWriter(data))
                }
                APIServiceHelper.API_METHOD_ADD_STRIPE_SOURCE -> {
                    checkUserTicket(AddStripeSourceHandler(msg, status, data), ErrorBundleWriter(data))
                }
                APIServiceHelper.API_METHOD_GET_SERVER_TIME -> {
                    // Only the status is shared here, so no extra fields are added to the result
                    // bundle.
                    checkUserTicket(ServerTimeChecker(this, status), ErrorBundleWriter(data))
                }
            }

            // Sending callback to listener.
            data.putInt(COMMAND, msg.arg1)
            cb?.send(status.element, data)

            // Checked after the callback: an empty queue means this was the last pending request.
            if (!serviceHandler!!.hasMessages(0)) {
                isAlive = false
                // Only when this was the latest start, so a request started meanwhile still runs.
                stopSelf(msg.arg2)
            }

            // Interruption is checked only after the current request finishes. Any queued requests
            // are dropped without callbacks, and the plain stopSelf stops the service whatever
            // startIds are pending.
            if (isInterrupted) {
                serviceHandler?.removeMessages(0)
                cancelCallback?.let { it() }
                cancelCallback = null
                stopSelf()
            }
        }
    }

    /**
     * Runs the app ticket call synchronously on the service thread. A non-success response has its
     * error body parsed by Gson into ErrorResponse. Any exception becomes TYPE_ERROR_CONNECTION,
     * including one thrown from inside success, because that call is also in the try.
     */
    private fun getAppTicket(email: String, password: String, devMode: Boolean
             , success: (response: AuthTicketResponse) -> Unit
             , failure: (error: ErrorResponse) -> Unit) {
        try {
            val call = callsManager.execute(AppTicketCallback(email, password, devMode))

            if (call.isSuccessful) {
                success(call.body() as AuthTicketResponse)
            } else {
                val error = Gson().fromJson(call.errorBody()!!.string(),
                                    ErrorResponse::class.java)
                failure(error)
            }
        } catch (e: Exception) {
            val error = ErrorResponse(TYPE_ERROR_CONNECTION, "Error network",
                    e.message ?: "", ErrorAttributes(0L))
            failure(error)
        }
    }

    /**
     * An empty stored key fails at once with TYPE_ERROR_INVALID_TOKEN, with no network call.
     * Otherwise the stored ticket is used as is, or refreshed first when close to expiry.
     */
    private fun checkUserTicket(success: (authTicket: AuthTicket) -> Unit
                , failure: (error: ErrorResponse) -> Unit) {
        val ticket = LocalStorage.getAuthTicket()

        if (TextUtils.isEmpty(ticket.key)) {
            val error = ErrorResponse(TYPE_ERROR_INVALID_TOKEN, "Invalid user's token", "",
                    ErrorAttributes(0L))
            failure(error)
        } else {
            try {
                // exp is compared in milliseconds. For example, exp = now + 120000 gives 120000 <
                // 300000 and triggers a refresh, while now + 600000 reuses the stored ticket. An
                // already expired ticket gives a negative value and also refreshes.
                if (ticket.exp - System.currentTimeMillis() < DELTA_EXPIRATION_TIME) {
                    // The refreshed ticket is saved before success runs, so later requests read
                    // the new key.
                    val call = callsManager.execute(UserTicketCallback())

                    if (call.isSuccessful) {
                        val response = call.body() as AuthTicketResponse

                        val authTicket = AuthTicket(
                            response.id,
                            response.app,
                            response.exp,
                            response.key,
                            response.algorithm
                        )
                        // Save new user ticket
                        LocalStorage.setAuthTicket(authTicket)

                        success(authTicket)
                    } else {
                        val error = Gson().fromJson(call.errorBody()!!.string(),
                            ErrorResponse::class.java)

                        // Checking for auth error according to user's ticket
                        MyleApplication.checkAuthorizedUser(error)

                        failure(error)
                    }
                } else {
                    success(ticket)
                }
            } catch (e: Exception) {
                val error = ErrorResponse(TYPE_ERROR_CONNECTION, "Error network",
                        e.message ?: "", ErrorAttributes(0L))
                failure(error)
            }
        }
    }

    /**
     * Stores the server time minus local time, in seconds. For example, a server time of 1000 with
     * local time 990000 ms (990 s) stores 10. Only IOException is caught here, and the method
     * returns false on a non-success response.
     */
    internal fun checkServerTime(): Boolean {
        try {
            val call = callsManager.execute(ServerTimeCallback())

            if (call.isSuccessful) {
                val serverTime = call.body() as Long
                LocalStorage.saveTimeOffset(serverTime - System.currentTimeMillis() / 1000)

                return true
            }
        } catch (e: IOException) {
            LogUtils.mLogE(TAG, e.message)
        }

        return false
    }

    /**
     * Associations are handled only when the association notification setting is on; return@let
     * skips just that loop. Records are always passed to handleStatus.
     */
    internal fun showNotification(associations: List<Association>? = null,
                                  records: List<Record>? = null) {
        associations?.let {
            if (!LocalStorage.isNotificationMyletStatus()) {
                return@let
            }
            for (association in it) {
                handleStatus(association.status, association.welreZaRecordId())
            }
        }

        records?.let {
            for (record in it) {
                handleStatus(record.status, record.id.toLong())
            }
        }
    }

    /**
     * A null status does nothing. Code 1001 goes on only when the unrecognized-record setting is
     * on, code 1002 only when the unassociated setting is on, and any other code always goes on.
     */
    private fun handleStatus(status: Status?, itemId: Long) {
        status?.let {
            if ((it.code != 1001 || LocalStorage.isNotificationUnrecognizedRecord())
                    && (it.code != 1002 || LocalStorage.isNotificationUnassociatedRecord())) {
                TapManager.getInstance().run {
                    // A tune plays only when the service is available and a tap is connected: code
                    // 0 plays one tune, any other code plays the other.
                    if (isServiceAvailable && connectedTap != null) {
                        it.code.let { code ->
                            if (code == 0) {
                                playTune(0.toByte())
                            } else {
                                playTune(128.toByte())
                            }
                        }
                    }
                }
                // A notification is shown only for a non-empty message. Its intent carries the
                // item id under "myle_record_id", and itemId.toInt() keeps only the low 32 bits of
                // the id.
                if (!TextUtils.isEmpty(it.message)) {
                    Intent(this, RecordDetailsActivity::class.java).let { notifyIntent ->
                        notifyIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                        notifyIntent.putExtra("myle_record_id", itemId)

                        MyleApplication.showNotification(it.message!!, notifyIntent, itemId.toInt())
                    }
                }
            }
        }
    }
}
