package com.welreza.mylesdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service that talks to the tap over Bluetooth LE. Issue 7 fills it in.
 */
public class MyleBleService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("issue 7");
    }

    public void addTraceListener(TraceListener listener) {
        throw new UnsupportedOperationException("issue 7");
    }

    /**
     * Gets the service's trace lines, e.g. to write them into the app's log.
     */
    public interface TraceListener {
        void onTrace(String tag, String text);
    }
}
