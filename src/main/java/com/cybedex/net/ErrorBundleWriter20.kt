package com.cybedex.net

import android.os.Bundle
import com.cybedex.net.response.ErrorResponse

/**
 * Copies an error's status code and message into the result bundle under the APIService keys.
 */
private class ErrorBundleWriter20(
        private val resultBundle: Bundle) : (ErrorResponse) -> Unit {

    override fun invoke(error: ErrorResponse) {
        resultBundle.putInt(APIService.ERROR_CODE, error.statusCode)
        resultBundle.putString(APIService.ERROR_MESSAGE, error.message)
    }
}
