/*
 * Turns app actions into signed HTTP calls to the cloud and returns Retrofit Call objects that
 * have not been started. Each public method builds an absolute HttpUrl with url(), signs it with
 * credentials() or hawk(), and passes the header, URL string and body to a service created on
 * first use. The sync methods all post to the SYNC path and differ only in which sections they
 * fill; since() turns each section's newest stored time into the time it sends. Signatures use the
 * device clock plus the offset saved in LocalStorage, so a wrong offset shifts every ts the server
 * sees.
 */
package com.cybedex.net

import android.util.Base64

import com.google.gson.Gson
import com.cybedex.MyleConfig
import com.cybedex.model.AuthTicket
import com.cybedex.model.Location
import com.cybedex.model.PendingAction
import com.cybedex.net.model.request.AssociationRequest
import com.cybedex.net.model.request.ClientRequest
import com.cybedex.net.model.request.CreateRecordRequest
import com.cybedex.net.model.request.KeyPhraseRequest
import com.cybedex.net.model.request.KeyPhrasesRequest
import com.cybedex.net.model.request.MyletRecordAssociationRequest
import com.cybedex.net.model.request.MyletsRequest
import com.cybedex.net.model.request.RecordsRequest
import com.cybedex.net.model.request.TapRequest
import com.cybedex.net.model.request.UpdateRecordRequest
import com.cybedex.net.request.AddStripeSourceRequest
import com.cybedex.net.request.AuthTicketRequest
import com.cybedex.net.request.DeviceRequest
import com.cybedex.net.request.LocationRequest
import com.cybedex.net.request.LoginRequest
import com.cybedex.net.request.MarketMyletRequest
import com.cybedex.net.request.RegisterRequest
import com.cybedex.net.request.SelectStripeSourceRequest
import com.cybedex.net.request.SubscribePlanRequest
import com.cybedex.net.request.SyncAccountRequest
import com.cybedex.net.request.SyncKeyPhrases
import com.cybedex.net.request.SyncMyletRecordAssociation
import com.cybedex.net.request.SyncMyletsRequest
import com.cybedex.net.request.SyncRecordsRequest
import com.cybedex.net.response.AccountResponse
import com.cybedex.net.response.AccountSubscriptionResponse
import com.cybedex.net.response.AssociationResponse
import com.cybedex.net.response.AuthTicketResponse
import com.cybedex.net.response.FirmwareImagesResponse
import com.cybedex.net.response.KeyPhrasesResponse
import com.cybedex.net.response.MarketMyletsResponse
import com.cybedex.net.response.MyletsResponse
import com.cybedex.net.response.NewStripeSourceResponse
import com.cybedex.net.response.RecordsResponse
import com.cybedex.net.response.StripeCustomerResponse
import com.cybedex.net.response.StripePlanResponse
import com.cybedex.storage.DBManager
import com.cybedex.storage.LocalStorage

import java.io.File
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the cloud calls described by MyleRestServices; callers run them through CallsManager.
 * Every call names its full URL (the server from MyleConfig plus a path from APIMethods) and,
 * except the server time, carries a Hawk Authorization header signed with a ticket.
 */
object MyleRestAdapter {

    // The cloud's time format, in UTC, as DateUtils reads it back.
    private const val SERVER_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"

    /**
     * One Gson instance serves both the Retrofit converter and the JSON part that sendRecord
     * builds by hand, so both serialize the same way.
     */
    private val gson = Gson()
    /**
     * Random source for the six-character Hawk nonces.
     */
    private val random = SecureRandom()

    // The base URL is never used: each call passes its own absolute URL.
    private val retrofit: Retrofit by lazy {
        // The trailing slash is added because Retrofit rejects a base URL whose path does not end
        // in '/'.
        Retrofit.Builder()
                .baseUrl(MyleConfig.getServerUrl(false) + "/")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
    }

    /**
     * Each service proxy is created on first use and then reused for the life of this object.
     */
    private val serverTimeService by lazy { retrofit.create(MyleRestServices.ServerTime::class.java) }
    private val hawkService by lazy { retrofit.create(MyleRestServices.Hawk::class.java) }
    private val accountService by lazy { retrofit.create(MyleRestServices.Account::class.java) }
    private val myletService by lazy { retrofit.create(MyleRestServices.Mylet::class.java) }
    private val associationService by lazy { retrofit.create(MyleRestServices.Association::class.java) }
    private val recordService by lazy { retrofit.create(MyleRestServices.Record::class.java) }
    private val keyPhraseService by lazy { retrofit.create(MyleRestServices.KeyPhrase::class.java) }
    private val deviceService by lazy { retrofit.create(MyleRestServices.Device::class.java) }
    private val firmwareImageService by lazy { retrofit.create(MyleRestServices.FirmwareImage::class.java) }
    private val marketService by lazy { retrofit.create(MyleRestServices.Market::class.java) }
    private val stripeService by lazy { retrofit.create(MyleRestServices.Stripe::class.java) }

    fun getServerTime(): Call<Long> = serverTimeService.getServerTime(url(APIMethods.SERVER_TIME).toString())

    /**
     * The app ticket is asked for with the app's own credentials, on the server devMode picks.
     */
    fun getAppTicket(email: String, password: String, devMode: Boolean): Call<AuthTicketResponse> {
        val url = url(APIMethods.AUTH_APP, devMode)
        // Signs with the app's own id, key and algorithm and no app field. This overload signs
        // only the encoded path, so a query on this URL would not be signed.
        val credentials = hawk(MyleConfig.getAppId(), MyleConfig.getAppKey(), MyleConfig.getAppAlgorithm(), null,
                APIMethods.methods[APIMethods.AUTH_APP]!!, url)
        return hawkService.getAppTicket(credentials, url.toString(), AuthTicketRequest(email, password))
    }

    /**
     * Reissues the stored user ticket, signed with that same ticket.
     */
    fun getUserTicket(): Call<AuthTicketResponse> {
        val url = url(APIMethods.GET_USER_TICKET)
        // The stored ticket signs its own reissue, so this works only while LocalStorage still
        // holds a ticket the server accepts.
        return hawkService.getUserTicket(credentials(LocalStorage.getAuthTicket(), APIMethods.GET_USER_TICKET, url), url.toString())
    }

    /**
     * The Hawk header for a request of method to path (query included) on the current server.
     */
    fun getHawkCredentials(ticket: AuthTicket, method: String, path: String): String {
        // url("") is the bare server URL, used here only for its host and port. The path argument
        // is signed exactly as given, so any query must already be part of it.
        val server = url("")
        return hawk(ticket.id, ticket.key, ticket.algorithm, ticket.app, method, path, server.host(), server.port())
    }

    fun login(appTicket: AuthTicket, email: String, password: String, devMode: Boolean): Call<AuthTicketResponse> {
        val url = url(APIMethods.LOGIN, devMode)
        // Login is signed with the app ticket, not a user ticket, and goes to the server that
        // devMode names rather than the one saved in LocalStorage.
        return accountService.login(credentials(appTicket, APIMethods.LOGIN, url), url.toString(), LoginRequest(email, password))
    }

    /**
     * Registration goes to the production server, where APIService gets its app ticket; the
     * email is the name the user logs in with.
     */
    fun register(appTicket: AuthTicket, username: String, email: String, password: String): Call<ResponseBody> {
        val url = url(APIMethods.REGISTER, false)
        return accountService.register(credentials(appTicket, APIMethods.REGISTER, url), url.toString(),
                RegisterRequest(username, email, email, password))
    }

    fun syncAccount(ticket: AuthTicket): Call<AccountResponse> {
        val url = url(APIMethods.SYNC)
        return accountService.sync(credentials(ticket, APIMethods.SYNC, url), url.toString(), SyncAccountRequest())
    }

    fun getAccountSubscription(ticket: AuthTicket): Call<AccountSubscriptionResponse> {
        val url = url(APIMethods.ACCOUNT_SUBSCRIPTION)
        return accountService.getAccountSubscription(credentials(ticket, APIMethods.ACCOUNT_SUBSCRIPTION, url), url.toString())
    }

    /**
     * Asks for the user's mylets changed since the newest one stored, sending the locations
     * logged since the last sync.
     */
    fun getMylets(ticket: AuthTicket, locations: ArrayList<Location>): Call<MyletsResponse> {
        val url = url(APIMethods.SYNC)
        // myletsRequest takes the newest mylet time from DBManager. locationRequest gives null
        // when the list is empty, so no location section is sent.
        return myletService.getMylets(credentials(ticket, APIMethods.SYNC, url), url.toString(),
                SyncMyletsRequest(myletsRequest(), locationRequest(locations)))
    }

    /**
     * Asks for the user's records with their mylets and associations changed since the last
     * sync, sending the locations logged since then.
     */
    fun getRecords(ticket: AuthTicket, locations: ArrayList<Location>): Call<RecordsResponse> {
        val url = url(APIMethods.SYNC)
        // Sends four sections in one SYNC post: records since the record time saved in
        // LocalStorage, the locations, and associations and mylets since DBManager's newest times.
        return recordService.getRecords(credentials(ticket, APIMethods.SYNC, url), url.toString(),
                SyncRecordsRequest(recordsRequest(), locationRequest(locations), associationsRequest(), myletsRequest()))
    }

    fun getAssociations(ticket: AuthTicket): Call<AssociationResponse> {
        val url = url(APIMethods.SYNC)
        // Sends only the association section, with its since-time.
        return associationService.getAssociations(credentials(ticket, APIMethods.SYNC, url), url.toString(),
                SyncMyletRecordAssociation(associationsRequest()))
    }

    fun getKeyPhrases(ticket: AuthTicket): Call<KeyPhrasesResponse> {
        val url = url(APIMethods.SYNC)
        // Sends only the key phrase section, with its since-time.
        return keyPhraseService.getKeyPhrases(credentials(ticket, APIMethods.SYNC, url), url.toString(),
                SyncKeyPhrases(keyPhrasesRequest()))
    }

    fun getMyletsFromMarket(ticket: AuthTicket): Call<MarketMyletsResponse> {
        val url = url(APIMethods.MARKET)
        return marketService.getMarketMylets(credentials(ticket, APIMethods.MARKET, url), url.toString())
    }

    fun installMarketMylet(ticket: AuthTicket, myletRdns: String): Call<ResponseBody> {
        val url = url(APIMethods.INSTALL_MYLET)
        return marketService.installMarketMylet(credentials(ticket, APIMethods.INSTALL_MYLET, url), url.toString(),
                MarketMyletRequest(myletRdns))
    }

    fun uninstallMarketMylet(ticket: AuthTicket, myletRdns: String): Call<ResponseBody> {
        // Same body as installMarketMylet; only the path differs.
        val url = url(APIMethods.UNINSTALL_MYLET)
        return marketService.uninstallMarketMylet(credentials(ticket, APIMethods.UNINSTALL_MYLET, url), url.toString(),
                MarketMyletRequest(myletRdns))
    }

    fun sendDevice(ticket: AuthTicket, mac: String, hardwareVersion: String): Call<ResponseBody> {
        val url = url(APIMethods.DEVICE)
        // Unlike most calls here, the body comes before the URL in this service method's
        // arguments; subscribeToPlan, selectDefaultStripeSource and addStripeSource follow the
        // same order.
        return deviceService.sendDevice(credentials(ticket, APIMethods.DEVICE, url), DeviceRequest(mac, hardwareVersion),
                url.toString())
    }

    fun getStripePlans(ticket: AuthTicket): Call<StripePlanResponse> {
        val url = url(APIMethods.STRIPE_PLANS)
        return stripeService.getStripePlans(credentials(ticket, APIMethods.STRIPE_PLANS, url), url.toString())
    }

    /**
     * SUBSCRIBE_PLAN shares its path with ACCOUNT_SUBSCRIPTION, whose GET the methods map holds,
     * so the POST is signed as what is sent.
     */
    fun subscribeToPlan(ticket: AuthTicket, planId: String, coupon: String?): Call<ResponseBody> {
        val url = url(APIMethods.SUBSCRIBE_PLAN)
        // coupon may be null and goes into the request body unchanged.
        return stripeService.subscribeToPlan(credentials(ticket, APIMethods.SUBSCRIBE_PLAN, url, "POST"),
                SubscribePlanRequest(planId, coupon), url.toString())
    }

    fun getPaymentMethods(ticket: AuthTicket): Call<StripeCustomerResponse> {
        val url = url(APIMethods.PAYMENT_METHODS)
        return stripeService.getPaymentMethods(credentials(ticket, APIMethods.PAYMENT_METHODS, url), url.toString())
    }

    fun selectDefaultStripeSource(ticket: AuthTicket, cardId: String): Call<StripeCustomerResponse> {
        val url = url(APIMethods.DEFAULT_STRIPE_SOURCE)
        return stripeService.selectDefaultStripeSource(credentials(ticket, APIMethods.DEFAULT_STRIPE_SOURCE, url),
                SelectStripeSourceRequest(cardId), url.toString())
    }

    fun addStripeSource(ticket: AuthTicket, tokenId: String): Call<NewStripeSourceResponse> {
        val url = url(APIMethods.ADD_STRIPE_SOURCE)
        return stripeService.addStripeSource(credentials(ticket, APIMethods.ADD_STRIPE_SOURCE, url),
                AddStripeSourceRequest(tokenId), url.toString())
    }

    /**
     * Uploads the action's record: its data as the "data" part, naming the audio part, and the
     * WAV file as that part. The record's local id goes as the marker the server sends back.
     */
    fun sendRecord(ticket: AuthTicket, pendingAction: PendingAction): Call<RecordsResponse> {
        // Looks the record up by the action's local id and uses its filename as the path of the
        // WAV file to send.
        val record = DBManager.get().getRecordById(pendingAction.recordId)
        val audioFile = File(record.filename)

        val createRecord = CreateRecordRequest()
        createRecord.client = ClientRequest().apply {
            guid = LocalStorage.getGuid()
            androidId = LocalStorage.getAndroidId()
            mcc = LocalStorage.getMCC()
            mnc = LocalStorage.getMNC()
            connectionType = LocalStorage.getConnectionType()
        }
        // Minutes east of UTC at the time of the record.
        createRecord.timezoneOffset = TimeZone.getDefault().getOffset(record.time) / 60000
        createRecord.languageId = record.language
        createRecord.marker = record.recordId
        createRecord.providerId = record.providerId
        createRecord.audioCodecId = record.audioCodecId
        createRecord.tap = TapRequest().apply {
            mac = record.tapMac
            hardwareVersion = record.hwVersion
            firmwareVersion = record.fwVersion
        }
        // A null transcript list leaves texts null rather than making it an empty list.
        createRecord.texts = pendingAction.pendingTranscript?.map { it.text }
        // Fully qualified because the imported Location is the stored position type, not this
        // request type.
        createRecord.location = com.cybedex.net.model.Location().apply {
            latitude = record.latitude
            longitude = record.longitude
            // Record's altitude is a primitive, so a record stored without one sends 0 here.
            altitude = record.altitude
        }
        // Sent as UTC text in SERVER_TIME_FORMAT, not as milliseconds.
        createRecord.time = formatTime(record.time)
        // This name ties the JSON to the multipart part stored under the same key below.
        createRecord.audioFileName = audioFile.name

        // recordsRequest also fills lastUpdateTime from the saved record time, so the upload
        // carries that since-time as well.
        val records = recordsRequest()
        records.create = listOf(createRecord)

        val parts = HashMap<String, RequestBody>()
        // The JSON is serialized by hand here because this is a multipart body that the Gson
        // converter does not build.
        parts["data"] = RequestBody.create(MediaType.parse("application/json; charset=UTF-8"),
                gson.toJson(SyncRecordsRequest(records)))
        // The audio part is keyed by the file name, the same value set as audioFileName above.
        parts[audioFile.name] = RequestBody.create(MediaType.parse("audio/wav"), audioFile)

        val url = url(APIMethods.SYNC)
        // Signed like every other SYNC post: path, host and port only, with no hash of the
        // multipart body.
        return recordService.sendRecord(credentials(ticket, APIMethods.SYNC, url), url.toString(), parts)
    }

    fun deleteRecord(ticket: AuthTicket, myleRecordId: Long): Call<RecordsResponse> {
        val records = recordsRequest()
        // Deletion names the record by its server id, not by its local id.
        records.delete = listOf(myleRecordId)
        val url = url(APIMethods.SYNC)
        return recordService.deleteRecord(credentials(ticket, APIMethods.SYNC, url), url.toString(), SyncRecordsRequest(records))
    }

    fun updateRecord(ticket: AuthTicket, text: String, myleRecordId: Long): Call<RecordsResponse> {
        // Only the text is sent for update; the other fields of the record are left out of the
        // request.
        val update = UpdateRecordRequest()
        update.id = myleRecordId
        update.text = text
        val records = recordsRequest()
        records.update = listOf(update)
        val url = url(APIMethods.SYNC)
        return recordService.updateRecord(credentials(ticket, APIMethods.SYNC, url), url.toString(), SyncRecordsRequest(records))
    }

    fun addAssociation(ticket: AuthTicket, myleRecordId: Long, myletRdns: String): Call<AssociationResponse> {
        val associations = associationsRequest()
        // Create and delete use the same request shape, placed in the create or the delete list.
        associations.listCreateAssociation = listOf(associationRequest(myleRecordId, myletRdns))
        val url = url(APIMethods.SYNC)
        return associationService.addAssociation(credentials(ticket, APIMethods.SYNC, url), url.toString(),
                SyncMyletRecordAssociation(associations))
    }

    fun removeAssociation(ticket: AuthTicket, myleRecordId: Long, myletRdns: String): Call<AssociationResponse> {
        val associations = associationsRequest()
        associations.listDeleteAssociation = listOf(associationRequest(myleRecordId, myletRdns))
        val url = url(APIMethods.SYNC)
        return associationService.removeAssociation(credentials(ticket, APIMethods.SYNC, url), url.toString(),
                SyncMyletRecordAssociation(associations))
    }

    fun addKeyPhrase(ticket: AuthTicket, keyPhrase: String, myletRdns: String, languageId: Int): Call<KeyPhrasesResponse> {
        val keyPhrases = keyPhrasesRequest()
        // A key phrase is identified by its text, mylet and language id together; removeKeyPhrase
        // sends the same triple in the delete list.
        keyPhrases.listCreateKeyPhrase = listOf(keyPhraseRequest(keyPhrase, myletRdns, languageId))
        val url = url(APIMethods.SYNC)
        return keyPhraseService.addKeyPhrase(credentials(ticket, APIMethods.SYNC, url), url.toString(), SyncKeyPhrases(keyPhrases))
    }

    fun removeKeyPhrase(ticket: AuthTicket, keyPhrase: String, myletRdns: String, languageId: Int): Call<KeyPhrasesResponse> {
        val keyPhrases = keyPhrasesRequest()
        keyPhrases.listDeleteKeyPhrase = listOf(keyPhraseRequest(keyPhrase, myletRdns, languageId))
        val url = url(APIMethods.SYNC)
        return keyPhraseService.removeKeyPhrase(credentials(ticket, APIMethods.SYNC, url), url.toString(), SyncKeyPhrases(keyPhrases))
    }

    /**
     * Lists the firmware images for a tap with the given firmware and hardware versions.
     */
    fun getFirmwareImages(ticket: AuthTicket, fwVersion: String, hwVersion: String): Call<FirmwareImagesResponse> {
        // The query parameters are added before signing, and credentials signs the encoded query
        // too, so the server must receive this exact order and encoding.
        val url = url(APIMethods.TAP_IMAGE).newBuilder()
                .addQueryParameter("firmwareVersion", fwVersion)
                .addQueryParameter("hardwareVersion", hwVersion)
                .build()
        // The method is looked up under the TAP_IMAGE template, while the signed resource includes
        // the query.
        return firmwareImageService.getFirmwareImages(credentials(ticket, APIMethods.TAP_IMAGE, url), url.toString())
    }

    fun getFirmwareImage(ticket: AuthTicket, imageId: String): Call<ResponseBody> {
        // HttpUrl escapes the image id as it adds it as a path segment after TAP_IMAGE. The method
        // is still looked up under the bare template.
        val url = url(APIMethods.TAP_IMAGE).newBuilder().addPathSegment(imageId).build()
        return firmwareImageService.getFirmwareImage(credentials(ticket, APIMethods.TAP_IMAGE, url), url.toString())
    }

    fun downloadRecord(ticket: AuthTicket, myleRecordId: Long): Call<ResponseBody> {
        // The URL holds the filled-in id, e.g. 42 in place of {recordId}, while the unfilled
        // template stays the key for the method lookup.
        val url = url(APIMethods.PLAY_AUDIO.replace("{recordId}", myleRecordId.toString()))
        return recordService.downloadRecord(credentials(ticket, APIMethods.PLAY_AUDIO, url), url.toString())
    }

    /**
     * devMode defaults to the mode saved in LocalStorage, read at each call. The !! throws if the
     * server URL plus path does not parse.
     */
    private fun url(path: String, devMode: Boolean = LocalStorage.isDevMode()): HttpUrl =
            HttpUrl.parse(MyleConfig.getServerUrl(devMode) + path)!!

    /**
     * Signs a request to url with the ticket; the method is the one APIMethods gives the path's
     * template unless one is given.
     */
    private fun credentials(ticket: AuthTicket, pathTemplate: String, url: HttpUrl,
                            method: String = APIMethods.methods[pathTemplate]!!): String {
        // The path plus the query if there is one, e.g. /x and a=1 give /x?a=1 and a path with no
        // query gives just /x. The default method's !! throws for a template missing from the
        // methods map.
        val resource = url.encodedPath() + (url.encodedQuery()?.let { "?" + it } ?: "")
        return hawk(ticket.id, ticket.key, ticket.algorithm, ticket.app, method, resource, url.host(), url.port())
    }

    /**
     * Signs only the encoded path and drops any query.
     */
    private fun hawk(id: String, key: String, algorithm: String, app: String?, method: String, url: HttpUrl): String =
            hawk(id, key, algorithm, app, method, url.encodedPath(), url.host(), url.port())

    /**
     * A Hawk header: the MAC of the normalized request string, keyed with the credentials' key.
     * The timestamp is in server seconds, local time plus the saved offset; an Oz ticket's app
     * is signed and sent too.
     */
    private fun hawk(id: String, key: String, algorithm: String, app: String?, method: String, resource: String,
                     host: String, port: Int): String {
        // In seconds, e.g. 1000000000000 ms with a saved offset of 5 gives 1000000005.
        val ts = System.currentTimeMillis() / 1000 + LocalStorage.getTimeOffset()
        val nonce = nonce()

        // The field order, the upper-case method, the lower-case host and the line breaks all go
        // into the MAC, so changing any of them changes the signature.
        val normalized = StringBuilder()
                .append("hawk.1.header\n")
                .append(ts).append('\n')
                .append(nonce).append('\n')
                .append(method.uppercase(Locale.US)).append('\n')
                .append(resource).append('\n')
                .append(host.lowercase(Locale.US)).append('\n')
                .append(port).append('\n')
                // no payload hash, no ext
                .append('\n')
                .append('\n')
        // The app line and its empty dlg line are added only for a non-empty app, the same test
        // that adds app to the header below.
        if (!app.isNullOrEmpty()) {
            // app, then an empty dlg
            normalized.append(app).append('\n').append('\n')
        }

        // Any algorithm other than sha1, in any letter case, is treated as sha256.
        val macAlgorithm = if (algorithm.equals("sha1", true)) "HmacSHA1" else "HmacSHA256"
        val mac = Mac.getInstance(macAlgorithm)
        mac.init(SecretKeySpec(key.toByteArray(Charsets.UTF_8), macAlgorithm))
        // NO_WRAP keeps the base64 MAC on one line, so the header has no line breaks.
        val signature = Base64.encodeToString(mac.doFinal(normalized.toString().toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)

        val header = StringBuilder("Hawk id=\"").append(id)
                .append("\", ts=\"").append(ts)
                .append("\", nonce=\"").append(nonce)
                .append("\", mac=\"").append(signature).append('"')
        // Same test as for the normalized string, so the app is sent only when it was signed.
        if (!app.isNullOrEmpty()) {
            header.append(", app=\"").append(app).append('"')
        }
        return header.toString()
    }

    private fun nonce(): String {
        // 62 characters over 6 positions give 62^6, that is 56800235584, possible nonces.
        val chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
        val nonce = StringBuilder()
        for (i in 0 until 6) {
            nonce.append(chars[random.nextInt(chars.length)])
        }
        return nonce.toString()
    }

    // Rows of time (ms), latitude, longitude and altitude, sent with the phone's guid; none when
    // nothing new was logged.
    private fun locationRequest(locations: ArrayList<Location>): LocationRequest? {
        // null rather than an empty request, so the sync carries no location section.
        if (locations.isEmpty()) {
            return null
        }
        val rows = ArrayList<ArrayList<Any?>>()
        for (location in locations) {
            // The altitude may be null, hence the Any? element type.
            rows.add(arrayListOf<Any?>(location.time, location.latitude, location.longitude, location.altitude))
        }
        return LocationRequest(LocalStorage.getGuid(), rows)
    }

    // Each section asks for what changed since the newest time stored of it; none while that is 0.
    private fun recordsRequest() = RecordsRequest().apply { lastUpdateTime = since(LocalStorage.getRecordLastUpdateTime()) }

    /**
     * The since-times for mylets, associations and key phrases come from DBManager, while the
     * record time comes from LocalStorage.
     */
    private fun myletsRequest() = MyletsRequest().apply { lastUpdateTime = since(DBManager.get().maxLastUpdateTimeMylets) }

    private fun associationsRequest() = MyletRecordAssociationRequest().apply {
        lastUpdateTime = since(DBManager.get().maxLastUpdateTimeAssociations)
    }

    private fun keyPhrasesRequest() = KeyPhrasesRequest().apply { lastUpdateTime = since(DBManager.get().maxLastUpdateTimeKeyPhrases) }

    /**
     * Zero is read as nothing stored yet; any other value is formatted as UTC text.
     */
    private fun since(millis: Long): String? = if (millis == 0L) null else formatTime(millis)

    private fun associationRequest(myleRecordId: Long, myletRdns: String): AssociationRequest {
        val association = AssociationRequest()
        association.recordId = myleRecordId
        association.myletRdns = myletRdns
        return association
    }

    private fun keyPhraseRequest(keyPhrase: String, myletRdns: String, languageId: Int): KeyPhraseRequest {
        val request = KeyPhraseRequest()
        request.keyPhrase = keyPhrase
        request.myletRdns = myletRdns
        request.languageId = languageId
        return request
    }

    /**
     * A new formatter on each call, since SimpleDateFormat is not thread-safe and this object is
     * shared. Locale.US keeps the digits ASCII in any device locale.
     */
    private fun formatTime(millis: Long): String {
        val format = SimpleDateFormat(SERVER_TIME_FORMAT, Locale.US)
        format.timeZone = TimeZone.getTimeZone("UTC")
        return format.format(Date(millis))
    }
}
