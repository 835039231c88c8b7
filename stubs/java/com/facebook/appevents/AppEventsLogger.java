// Stand-in for the Facebook SDK's app event logger (ad measurement), which is not rebuilt here:
// events are written to the log.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    /**
     * Only writes the event name to the log in this stub; the Facebook SDK queues the event and
     * sends it to Facebook.
     */
    public void logEvent(String eventName) {
        Log.i("AppEventsLogger", "event " + eventName);
    }
}
