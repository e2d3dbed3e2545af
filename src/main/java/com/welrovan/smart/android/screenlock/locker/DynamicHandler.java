/*
 * Shows the current time and date on the lock screen's two text views and refreshes them whenever
 * the system reports a minute tick, a clock change or a time-zone change. onInit must run first to
 * bind the views, since update does nothing until then. register and unRegister pair the receiver
 * with a Context, and the registered flag keeps both calls idempotent.
 */
package com.welrovan.smart.android.screenlock.locker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.welrovan.smart.android.R;

import java.util.Date;

/**
 * The lock screen's time and date, kept up to date while registered.
 */
public class DynamicHandler {

    /**
     * A single shared instance, so the views bound in onInit are the ones the receiver later
     * updates.
     */
    public static final DynamicHandler _instance = new DynamicHandler();

    private TextView time, date;
    private boolean registered;

    /**
     * Any of the three filtered broadcasts simply redraws both texts.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            update(context);
        }
    };

    public void onInit(Context context, View view) {
        time = view.findViewById(R.id.text_lock_time);
        date = view.findViewById(R.id.text_lock_date);
        update(context);
    }

    private void update(Context context) {
        // Before onInit has bound the views, broadcasts and register calls are ignored.
        if (time == null) {
            return;
        }
        Date now = new Date();
        // The time follows the device's 12- or 24-hour setting; the date line uses a fixed
        // pattern.
        time.setText(DateFormat.getTimeFormat(context).format(now));
        date.setText(DateFormat.format("EEEE, MMMM d", now));
    }

    public void register(Context context) {
        if (registered) {
            return;
        }
        // ACTION_TIME_TICK reaches only receivers registered at runtime, which is why this filter
        // is registered in code.
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        context.registerReceiver(receiver, filter);
        registered = true;
        // Redraws at once so the texts are current before the first broadcast arrives.
        update(context);
    }

    public void unRegister(Context context) {
        // Unregistering a receiver that is not registered throws, so the flag guards the call.
        if (registered) {
            context.unregisterReceiver(receiver);
            registered = false;
        }
    }
}
