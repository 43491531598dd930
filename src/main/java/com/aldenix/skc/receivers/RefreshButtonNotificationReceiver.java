/*
 * Handles only intents whose "action" extra is "refresh". It stops the service, then starts it
 * again by calling the restart receiver's onReceive directly instead of sending a broadcast.
 */
package com.aldenix.skc.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.aldenix.skc.services.SmartKeyService;

/**
 * The "refresh" action of the persistent notification: restarts SmartKeyService, so that its media
 * session is opened anew and the media button events come back to the app.
 */
public class RefreshButtonNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("refresh".equals(intent.getStringExtra("action"))) {
            context.stopService(new Intent(context, SmartKeyService.class));
            // The same intent is passed along; the restart receiver never reads its contents.
            new RestartSmartKeyServiceBroadcastReceiver().onReceive(context, intent);
        }
    }
}
