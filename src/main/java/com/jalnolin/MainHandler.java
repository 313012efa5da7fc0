/*
 * Lazily creates one Handler on the main looper and shares it. Double-checked locking on the
 * volatile field keeps creation to one across threads.
 */
package com.jalnolin;

import android.os.Handler;
import android.os.Looper;

public final class MainHandler {



    public static volatile Handler handler = null;

     public static Handler getHandler() {
        if (handler != null)
        {
            return handler;
        }
        synchronized (MainHandler.class) {
            if (handler == null) {
               handler= HandlerFactory.create(Looper.getMainLooper());
            }
        }
        return handler;
    }
}
