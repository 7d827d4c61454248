/*
 * Declares Retrofit service interfaces, one nested interface per server area, where each method
 * becomes one HTTP request once Retrofit builds an implementation. No method has a fixed path:
 * each takes its full address through @Url, so the caller picks the endpoint per call. Every call
 * except the server time call also takes a ready-made Authorization header string. Typed bodies
 * and "data" parts go through the Retrofit instance's converter, and ResponseBody results hand
 * back raw bytes. Nothing is sent until the caller executes or enqueues the returned Call.
 */
package com.cybedex.net

import com.cybedex.net.request.AddStripeSourceRequest
import com.cybedex.net.request.AuthTicketRequest
import com.cybedex.net.request.DeviceRequest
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

import java.util.HashMap

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Streaming
import retrofit2.http.Url

interface MyleRestServices {

    /**
     * This is the only call without an Authorization header, and the converter must read the
     * response body as a single Long.
     */
    interface ServerTime {
        @GET
        fun getServerTime(@Url url: String): Call<Long>
    }

    interface Hawk {

        /**
         * This call sends no body, so the ticket request rests on the header and the address
         * alone.
         */
        @POST
        fun getUserTicket(@Header("Authorization") credentials: String, @Url url: String): Call<AuthTicketResponse>

        /**
         * Unlike getUserTicket, this call also sends a converted body holding a user name and
         * password.
         */
        @POST
        fun getAppTicket(@Header("Authorization") credentials: String, @Url url: String, @Body authTicketRequest: AuthTicketRequest): Call<AuthTicketResponse>

    }

    interface Account {

        /**
         * The result is the raw ResponseBody, so the caller must close it and interpret any
         * content itself.
         */
        @POST
        fun register(@Header("Authorization") credentials: String, @Url url: String, @Body registerRequest: RegisterRequest): Call<ResponseBody>

        @POST
        fun login(@Header("Authorization") credentials: String, @Url url: String, @Body loginRequest: LoginRequest): Call<AuthTicketResponse>

        @GET
        fun getAccountSubscription(@Header("Authorization") credentials: String, @Url url: String): Call<AccountSubscriptionResponse>

        /**
         * The request object is converted and sent as a multipart part named "data". The Mylet,
         * Association, Record and KeyPhrase calls below follow the same pattern.
         */
        @Multipart
        @POST
        fun sync(@Header("Authorization") credentials: String, @Url url: String, @Part("data") syncAccountRequest: SyncAccountRequest): Call<AccountResponse>

    }

    interface Mylet {

        @Multipart
        @POST
        fun getMylets(@Header("Authorization") credentials: String, @Url url: String, @Part("data") syncMyletRequest: SyncMyletsRequest): Call<MyletsResponse>

    }

    /**
     * All three calls share one request type and one response type, so only the address tells the
     * server whether to add, list or remove.
     */
    interface Association {

        @Multipart
        @POST
        fun addAssociation(@Header("Authorization") credentials: String, @Url url: String, @Part("data") associationSync: SyncMyletRecordAssociation): Call<AssociationResponse>

        @Multipart
        @POST
        fun getAssociations(@Header("Authorization") credentials: String, @Url url: String, @Part("data") associationSync: SyncMyletRecordAssociation): Call<AssociationResponse>

        @Multipart
        @POST
        fun removeAssociation(@Header("Authorization") credentials: String, @Url url: String, @Part("data") associationSync: SyncMyletRecordAssociation): Call<AssociationResponse>

    }

    interface Record {

        @Streaming
        @GET
        fun downloadRecord(@Header("Authorization") credentials: String, @Url url: String): Call<ResponseBody>

        @Multipart
        @POST
        fun getRecords(@Header("Authorization") credentials: String, @Url url: String, @Part("data") recordRequest: SyncRecordsRequest): Call<RecordsResponse>

        /**
         * Each map key becomes a part name, and its RequestBody is sent without conversion.
         * Retrofit rejects a null key or value when it builds the request.
         */
        @Multipart
        @POST
        fun sendRecord(@Header("Authorization") credentials: String, @Url url: String, @PartMap records: HashMap<String, RequestBody>): Call<RecordsResponse>

        @Multipart
        @POST
        fun updateRecord(@Header("Authorization") credentials: String, @Url url: String, @Part("data") recordRequest: SyncRecordsRequest): Call<RecordsResponse>

        @Multipart
        @POST
        fun deleteRecord(@Header("Authorization") credentials: String, @Url url: String, @Part("data") recordRequest: SyncRecordsRequest): Call<RecordsResponse>

    }

    interface KeyPhrase {

        @Multipart
        @POST
        fun getKeyPhrases(@Header("Authorization") credentials: String, @Url url: String, @Part("data") syncKeyPhrases: SyncKeyPhrases): Call<KeyPhrasesResponse>

        @Multipart
        @POST
        fun addKeyPhrase(@Header("Authorization") credentials: String, @Url url: String, @Part("data") syncKeyPhrases: SyncKeyPhrases): Call<KeyPhrasesResponse>

        @Multipart
        @POST
        fun removeKeyPhrase(@Header("Authorization") credentials: String, @Url url: String, @Part("data") syncKeyPhrases: SyncKeyPhrases): Call<KeyPhrasesResponse>

    }

    interface Device {

        /**
         * This is the only PUT here; its body is the device's mac and hardware version.
         */
        @PUT
        fun sendDevice(@Header("Authorization") credentials: String, @Body request: DeviceRequest, @Url url: String): Call<ResponseBody>

    }

    interface FirmwareImage {

        @GET
        fun getFirmwareImages(@Header("Authorization") credentials: String, @Url url: String): Call<FirmwareImagesResponse>

        @GET
        fun getFirmwareImage(@Header("Authorization") credentials: String, @Url url: String): Call<ResponseBody>

    }

    interface Market {

        @GET
        fun getMarketMylets(@Header("Authorization") credentials: String, @Url url: String): Call<MarketMyletsResponse>

        /**
         * Install and uninstall send the same body type, so the address alone selects the action.
         */
        @POST
        fun installMarketMylet(@Header("Authorization") credentials: String, @Url url: String, @Body marketMyletRequest: MarketMyletRequest): Call<ResponseBody>

        @POST
        fun uninstallMarketMylet(@Header("Authorization") credentials: String, @Url url: String, @Body marketMyletRequest: MarketMyletRequest): Call<ResponseBody>

    }

    interface Stripe {

        @GET
        fun getPaymentMethods(@Header("Authorization") credentials: String, @Url url: String): Call<StripeCustomerResponse>

        @POST
        fun addStripeSource(@Header("Authorization") credentials: String, @Body stripeSourceRequest: AddStripeSourceRequest, @Url url: String): Call<NewStripeSourceResponse>

        @GET
        fun getStripePlans(@Header("Authorization") credentials: String, @Url url: String): Call<StripePlanResponse>

        @POST
        fun selectDefaultStripeSource(@Header("Authorization") credentials: String, @Body selectStripeSourceRequest: SelectStripeSourceRequest, @Url url: String): Call<StripeCustomerResponse>

        /**
         * The raw ResponseBody returned here must be closed by the caller.
         */
        @POST
        fun subscribeToPlan(@Header("Authorization") credentials: String, @Body subscribePlanRequest: SubscribePlanRequest, @Url url: String): Call<ResponseBody>

    }

}
