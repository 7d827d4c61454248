package com.cybedex.net

import android.os.Bundle

import com.cybedex.net.response.ErrorResponse

/**
 * Copies the server's status code and message into the result bundle under the shared error keys.
 */
internal class ErrorBundleWriter36(private val resultBundle: Bundle) : (ErrorResponse)-> Unit {
    override fun invoke(p1: ErrorResponse) {
        resultBundle.putInt(APIService.ERROR_CODE, p1.statusCode)
        resultBundle.putString(APIService.ERROR_MESSAGE, p1.message)
    }
}
