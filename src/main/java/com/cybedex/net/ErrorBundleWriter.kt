package com.cybedex.net

import android.os.Bundle
import com.cybedex.net.response.ErrorResponse

/**
 * Writes the error code and message into the result bundle.
 */
internal class ErrorBundleWriter(private val resultBundle: Bundle) : (ErrorResponse) -> Unit {
    /**
     * Overwrites any earlier code and message under the same keys, so only the last error written
     * is kept.
     */
    override fun invoke(error: ErrorResponse) {
        resultBundle.putInt(APIService.ERROR_CODE, error.statusCode)
        resultBundle.putString(APIService.ERROR_MESSAGE, error.message)
    }
}
