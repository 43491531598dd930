/*
 * Starts SmartKeyService for any intent it receives, whatever its action or extras;
 * RefreshButtonNotificationReceiver also calls it directly. The foreground start is used from
 * Android O, where it first exists, and the plain start below.
 */
package com.aldenix.skc.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.aldenix.skc.services.SmartKeyService;

/**
 * Sent by SmartKeyService when it is destroyed or its task is removed: starts the service again.
 */
public class RestartSmartKeyServiceBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, SmartKeyService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(serviceIntent);
        } else {
            context.startService(serviceIntent);
        }
    }
}
