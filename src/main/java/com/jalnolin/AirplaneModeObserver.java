package com.jalnolin;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

/** Watches the airplane-mode setting and tells the listener its new state on every change. */
public class AirplaneModeObserver extends ContentObserver {
    public interface AirplaneModeListener {
        void onAirplaneModeChanged(boolean isAirplaneModeOn);
    }

    public final Context context;
    public final AirplaneModeListener listener;

    public AirplaneModeObserver(Context context, Handler handler, AirplaneModeListener listener) {
        super(handler);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onChange(boolean selfChange) {
        listener.onAirplaneModeChanged(AirplaneModeChecker.isAirplaneModeOn(context));
    }
}
