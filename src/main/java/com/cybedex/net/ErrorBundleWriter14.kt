package com.cybedex.net

import android.os.Bundle
import com.cybedex.net.response.ErrorResponse

/**
 * Copies an error's status code and message into the result bundle under the shared error keys.
 */
private class ErrorBundleWriter14(private val resultBundle: Bundle) : Function1<ErrorResponse, Unit> {

    override fun invoke(error: ErrorResponse) {
        resultBundle.putInt(APIService.ERROR_CODE, error.statusCode)
        resultBundle.putString(APIService.ERROR_MESSAGE, error.message)
    }
}
