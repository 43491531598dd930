/*
 * Posts or cancels the app's persistent status-bar notification under one id given at
 * construction. Both display methods build the same ongoing, silent notification. On Android O and
 * later they first create the low-importance "SKC" channel if it is absent and rebuild the builder
 * on it. They then attach a tap intent that opens SettingsActivity and three action buttons that
 * launch Main, launch KillApp and send a refresh broadcast. Posting again with the same id
 * replaces the shown notification rather than adding one, and deleteNotification removes it.
 */
package com.aldenix.skc;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.aldenix.skc.receivers.RefreshButtonNotificationReceiver;

public class ShowNotification {

    Context context;
    int notificationIdOne;
    /**
     * Channel id shared by both display methods; the channel is created only when the lookup finds
     * none, so later calls reuse it.
     */
    String channelId = "SKC";
    /**
     * Fetched in the constructor because the O+ channel lookup in the display methods uses it
     * before they reassign it.
     */
    NotificationManager myNotificationManager;

    public ShowNotification(Context context, int notificationIdOne){
        this.context = context;
        this.notificationIdOne = notificationIdOne;
        myNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

    }

    @TargetApi(Build.VERSION_CODES.M)
    public void displayNotificationOne(){

        // The channel-less builder serves releases before O; on O and later it is replaced below
        // by one tied to channelId.
        NotificationCompat.Builder nb = new NotificationCompat.Builder(context);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (myNotificationManager.getNotificationChannel(channelId) == null) {
                // Criar o canal
                String name = "ChannelSKC";
                int nmImportance = NotificationManager.IMPORTANCE_LOW;
                NotificationChannel channel = new
                        NotificationChannel(channelId, name, nmImportance);
                // A single-zero pattern with vibration enabled. Once a channel exists the system
                // keeps its settings, so changing these values only affects installs where the
                // channel has not yet been created.
                long vibrationPattern[] = {0};
                channel.setVibrationPattern(vibrationPattern);
                channel.enableVibration(true);
                myNotificationManager.createNotificationChannel(channel);
            }
            nb = new NotificationCompat.Builder(context, channelId);
        }

        // These builder-level sound, vibration and priority settings apply on releases before O;
        // from O on, the channel's importance and settings decide.
        nb.setVibrate(new long[]{0L, 0L});
        // The sound points at the bundled mute_track raw resource through an android.resource URI
        // built from the package name and resource id.
        nb.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.mute_track));
        // Keeps re-posts under the same id from alerting again.
        nb.setOnlyAlertOnce(true);
        nb.setContentText(context.getApplicationContext().getString(R.string.message_notify_skc_background));
        nb.setPriority(NotificationCompat.PRIORITY_MAX);
        nb.setContentTitle(context.getString(R.string.title_notify_skc_background));
        nb.setTicker(context.getString(R.string.title_notify_skc_background));
        nb.setSmallIcon(R.drawable.ic_stat_name_notify);
        // Ongoing and not auto-cancelled, so tapping it leaves it in place.
        nb.setOngoing(true);
        nb.setAutoCancel(false);

        // This is the tap target; FLAG_IMMUTABLE stops the intent from being altered when the
        // notification fires it.
        Intent intent = new Intent(context, SettingsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        //create action button pending intent 1
        Intent actionButtonIntent = new Intent(context, Main.class);
        // All four pending intents use request code 0. They stay distinct because their target
        // components differ, and FLAG_UPDATE_CURRENT refreshes the extras of an existing match.
        PendingIntent actionPendingIntent = PendingIntent.getActivity(context, 0, actionButtonIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // create action button pending intent 2
        Intent actionButtonIntent2 = new Intent(context, KillApp.class);
        PendingIntent actionPendingIntent2 = PendingIntent.getActivity(context, 0, actionButtonIntent2, PendingIntent.FLAG_UPDATE_CURRENT);

        // create action button pending intent 3
        Intent actionButtonIntent3 = new Intent(context, RefreshButtonNotificationReceiver.class);
        // The "action" extra with value "refresh" is the payload RefreshButtonNotificationReceiver
        // gets when the third button is pressed.
        actionButtonIntent3.putExtra("action","refresh");
        PendingIntent actionPendingIntent3 = PendingIntent.getBroadcast(context, 0, actionButtonIntent3, PendingIntent.FLAG_UPDATE_CURRENT);


        nb.setContentIntent(pIntent);
        nb.addAction(R.drawable.apri_skc, context.getApplicationContext().getResources().getString(R.string.restart_button_notify_skc_background), actionPendingIntent);
        nb.addAction(R.drawable.chiudi_skc, context.getResources().getString(R.string.close_button_notify_skc_background), actionPendingIntent2);
        nb.addAction(android.R.drawable.stat_notify_sync, context.getResources().getString(R.string.refresh_audio_focus_button_notify_skc_background), actionPendingIntent3);
        // Re-fetches the same system service held since construction, then posts.
        myNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        myNotificationManager.notify(notificationIdOne, nb.build());

    }

    /**
     * Builds the same notification as displayNotificationOne, except that no ticker is set and the
     * title comes from the application context.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void displayNotificationInSettings(boolean smartKeyEnabled){

            NotificationCompat.Builder nb = new NotificationCompat.Builder(context);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (myNotificationManager.getNotificationChannel(channelId) == null) {
                    // Criar o canal
                    String name = "ChannelSKC";
                    int nmImportance = NotificationManager.IMPORTANCE_LOW;
                    NotificationChannel channel = new
                            NotificationChannel(channelId, name, nmImportance);
                    long vibrationPattern[] = {0};
                    channel.setVibrationPattern(vibrationPattern);
                    channel.enableVibration(true);
                    myNotificationManager.createNotificationChannel(channel);
                }
                nb = new NotificationCompat.Builder(context, channelId);
            }
            nb.setVibrate(new long[]{0L, 0L});
            nb.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.mute_track));
            nb.setOnlyAlertOnce(true);
            nb.setContentText(context.getApplicationContext().getString(R.string.message_notify_skc_background));
            nb.setPriority(NotificationCompat.PRIORITY_MAX);
            nb.setContentTitle(context.getApplicationContext().getString(R.string.title_notify_skc_background));
            nb.setSmallIcon(R.drawable.ic_stat_name_notify);
            nb.setOngoing(true);
            nb.setAutoCancel(false);

            Intent intent = new Intent(context, SettingsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

            //create action button pending intent 1
            Intent actionButtonIntent = new Intent(context, Main.class);
            PendingIntent actionPendingIntent = PendingIntent.getActivity(context, 0, actionButtonIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // create action button pending intent 2
            Intent actionButtonIntent2 = new Intent(context, KillApp.class);
            PendingIntent actionPendingIntent2 = PendingIntent.getActivity(context, 0, actionButtonIntent2, PendingIntent.FLAG_UPDATE_CURRENT);

            // create action button pending intent 3
            Intent actionButtonIntent3 = new Intent(context, RefreshButtonNotificationReceiver.class);
            actionButtonIntent3.putExtra("action","refresh");
            PendingIntent actionPendingIntent3 = PendingIntent.getBroadcast(context, 0, actionButtonIntent3, PendingIntent.FLAG_UPDATE_CURRENT);

            nb.setContentIntent(pIntent);
            nb.addAction(R.drawable.apri_skc, context.getApplicationContext().getResources().getString(R.string.restart_button_notify_skc_background), actionPendingIntent);
            nb.addAction(R.drawable.chiudi_skc, context.getResources().getString(R.string.close_button_notify_skc_background), actionPendingIntent2);
            nb.addAction(android.R.drawable.stat_notify_sync, context.getResources().getString(R.string.refresh_audio_focus_button_notify_skc_background), actionPendingIntent3);
            myNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            myNotificationManager.notify(notificationIdOne, nb.build());
    }

    /**
     * Cancels by the id passed in, not by the one stored at construction; cancelling an id with
     * nothing posted does nothing.
     */
    public void deleteNotification(int notificationIdOne){

        myNotificationManager.cancel(notificationIdOne);
    }
}
