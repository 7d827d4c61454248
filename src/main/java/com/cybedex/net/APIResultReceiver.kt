/*
 * Turns a result Bundle into calls on a listener. STATUS_SUCCESS goes to onFinish, STATUS_FAILURE
 * goes to onError with the code and message read from the bundle, and any other code is only
 * logged.
 */
package com.cybedex.net

import android.os.Bundle
import android.os.Handler
import android.support.v4.os.ResultReceiver

import com.cybedex.utils.LogUtils

class APIResultReceiver(handler: Handler?) :ResultReceiver(handler) {
    val TAG = "APIResultReceiver"

    interface  Receiver {
        fun onFinish(requestId:Int)
        fun onError(requestId:Int,errorCode:Int,errorMsg:String)
    }

    companion object {
        val STATUS_SUCCESS = 1
        val STATUS_FAILURE = 2
    }

    /**
     * While this is null, incoming results are dropped without notice.
     */
    var receiver: Receiver? = null
    override fun onReceiveResult(resultCode: Int, resultData: Bundle) {
        // Falls back to 0 when the bundle has no COMMAND entry.
        val requestId = resultData.getInt(APIService.COMMAND,0)
        if (resultCode == STATUS_SUCCESS) {
            if (receiver != null) {
                receiver!!.onFinish(requestId)
            }
        } else if (resultCode == STATUS_FAILURE) {
            if (receiver != null) {
                val errorCode = resultData.getInt(APIService.ERROR_CODE)
                val errorMsg = resultData.getString(APIService.ERROR_MESSAGE)
                receiver!!.onError(requestId,errorCode,errorMsg)
            }
        } else {
            LogUtils.logD(TAG,"Unknown status")
        }
    }
}
