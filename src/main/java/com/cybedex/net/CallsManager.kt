/*
 * Runs Retrofit calls either synchronously through execute or asynchronously through enqueue, and
 * retries an unsuccessful response when isAvailableRetryCall allows it. The caller's Callback
 * supplies a fresh Call from onCreateCall for every attempt, because a Retrofit Call can be
 * executed only once. Every running Call is kept in requests, so cancel can stop all of them at
 * once.
 */
package com.cybedex.net

import com.google.gson.Gson
import com.cybedex.net.response.ErrorResponse
import com.cybedex.storage.LocalStorage
import retrofit2.Call
import retrofit2.Response

class CallsManager {

    abstract class Callback<T> {
        abstract fun onCreateCall(): Call<T>

        open fun onResponse(call: Call<T>, response: Response<T>) {}
        open fun onFailure(call: Call<T>, t: Throwable) {}
    }

    /**
     * This list holds the calls that have started and not yet finished, so that cancel can reach
     * them.
     */
    private val requests = ArrayList<Call<*>>()

    fun <T> execute(callback: Callback<T>): Response<T> {
        return execute(callback, 1);
    }

    /**
     * A retry happens only if the first response is retryable. After that, each retry runs again
     * while it stays unsuccessful, whatever its status, until retryCount reaches zero. With
     * retryCount 1 a call runs at most twice. The last response is returned even if it failed.
     */
    fun <T> execute(callback: Callback<T>, retryCount: Int): Response<T> {
        var retryCount = retryCount

        var request = callback.onCreateCall()
        requests.add(request)

        var response = request.execute()
        if (!response.isSuccessful) {
            if (isAvailableRetryCall(response)) {
                while (retryCount > 0) {

                    var newRequest: Call<T> = callback.onCreateCall()

                    // The tracked call is swapped here so that cancel targets the call that is
                    // actually running.
                    requests.remove(request)
                    requests.add(newRequest)
                    request = newRequest

                    response = newRequest.execute()
                    if (response!!.isSuccessful) {
                        break
                    }
                    retryCount--
                }
            }
        }
        requests.remove(request)

        return response
    }

    fun <T> enqueue(callback: Callback<T>) {
        enqueue(callback, 1)
    }

    /**
     * The anonymous callback captures retryCount, and newCall.enqueue(this) reuses that same
     * callback object, so all attempts share one counter. Network failures go straight to
     * onFailure with no retry. Unsuccessful responses that cannot be retried reach onResponse, so
     * callers must check isSuccessful.
     */
    fun <T> enqueue(callback: Callback<T>, retryCount: Int) {
        var retryCount = retryCount
        var call: Call<T> = callback.onCreateCall()
        requests.add(call)

        call!!.enqueue(object : retrofit2.Callback<T> {
            override fun onFailure(call: Call<T>, t: Throwable) {
                requests.remove(call)

                callback.onFailure(call, t)
            }

            override fun onResponse(call: Call<T>, response: Response<T>) {
                requests.remove(call)

                if (response.isSuccessful) {
                    callback.onResponse(call, response)
                } else {
                    if (isAvailableRetryCall(response) && retryCount > 0) {
                        retryCount--
                        var newCall: Call<T> = callback.onCreateCall()
                        requests.add(newCall)
                        newCall.enqueue(this)
                    } else {
                        callback.onResponse(call, response)
                    }
                }
            }
        })
    }

    fun cancel() {
        for (request: Call<*> in requests) {
            request.cancel()
        }
        requests.clear()
    }

    // Retries on 502, or on 401 "Stale timestamp" after storing the server time offset
    private fun <T> isAvailableRetryCall(response: Response<T>): Boolean {
        if (response.code() == 502) return true

        if (response.code() == 401) {
            // Read from a copy of the buffered body, so the caller can still read the body of a 401
            val source = response.errorBody()!!.source()
            // The whole body is buffered first so that the clone holds the complete JSON.
            source.request(Long.MAX_VALUE)
            var errorResponse = Gson().fromJson<ErrorResponse>(
                    source.buffer().clone().readUtf8(),
                    ErrorResponse::class.java)
            if (errorResponse.message == "Stale timestamp") {
                // The offset is server seconds minus local seconds. For example, ts 1000 with the
                // local clock at 990000 ms gives 1000 − 990 = 10.
                LocalStorage.saveTimeOffset(
                        errorResponse.attributes.ts -
                                System.currentTimeMillis() / 1000)
                return true
            }
        }

        return false
    }
}
