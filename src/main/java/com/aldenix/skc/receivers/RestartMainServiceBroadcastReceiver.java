/*
 * Starts MainService for any intent it receives, whatever its action or extras. It uses
 * startForegroundService from Android O, where that call first exists, and startService below that
 * level.
 */
package com.aldenix.skc.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.aldenix.skc.services.MainService;

/**
 * Sent by MainService when it is destroyed or its task is removed: starts the service again.
 */
public class RestartMainServiceBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, MainService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(serviceIntent);
        } else {
            context.startService(serviceIntent);
        }
    }
}
