/*
 * Tests MainService, SmartKeyService and the receivers tied to them under Robolectric. For
 * MainService, headset plug broadcasts lead to a dialog or a toast, and unplugging clears the
 * smart key state and notification 112. Destroying either service schedules an alarm and a restart
 * that shows up in the started-service queue. The tests also cover SmartKeyService's media session
 * and the refresh action on notification 112.
 */
package com.aldenix.skc.services;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.session.MediaSession;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.aldenix.skc.CondivisioneFile;
import com.aldenix.skc.R;
import com.aldenix.skc.ShowNotification;
import com.aldenix.skc.receivers.RestartSmartKeyServiceBroadcastReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The services and the receivers they join. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    private Application app;
    private CondivisioneFile cf;
    private NotificationManager nm;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        cf = new CondivisioneFile(app);
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts MainService through create and startCommand and checks that it went to the foreground
     * with a notification. The controller is returned so tests can destroy the service.
     */
    private ServiceController<MainService> startMainService() {
        ServiceController<MainService> controller = Robolectric.buildService(MainService.class,
                new Intent(app, MainService.class)).create().startCommand(0, 1);
        assertNotNull(shadowOf(controller.get()).getLastForegroundNotification());
        return controller;
    }

    /**
     * A state of 1 reports a plugged headset and 0 an unplugged one. Idling afterwards lets the
     * registered headset receiver run before the test checks anything.
     */
    private void plug(int state) {
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state));
        idle();
    }

    /**
     * Pops the oldest started service, so successive calls see successive starts in order.
     */
    private String nextStartedService() {
        return shadowOf(app).getNextStartedService().getComponent().getClassName();
    }

    @Test
    public void smartButtonTurnsTheSmartKeyOn() {
        startMainService();
        // Overlay permission is granted before the plug; without it no dialog appears, as
        // plugWithoutOverlayPermissionOnlyShowsToast shows.
        ShadowSettings.setCanDrawOverlays(true);
        plug(1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The negative button is the one that turns the smart key on.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(cf.getSmartKeyState());
        // A channel of no importance would never be shown.
        assertEquals(NotificationManager.IMPORTANCE_LOW,
                nm.getNotificationChannel(shadowOf(nm).getNotification(112).getChannelId()).getImportance());
        // SmartKeyService is started only after a delay, so the clock is advanced before the
        // started-service queue is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(SmartKeyService.class.getName(), nextStartedService());
    }

    @Test
    public void headphoneTurnsTheSmartKeyOff() {
        cf.saveSmartKeyState(true);
        startMainService();
        ShadowSettings.setCanDrawOverlays(true);
        plug(1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(cf.getSmartKeyState());
    }

    @Test
    public void plugWithoutOverlayPermissionOnlyShowsToast() {
        startMainService();
        ShadowSettings.setCanDrawOverlays(false);
        plug(1);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(app.getString(R.string.message_enable_draw_permission), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unplugClearsStateAndNotification() {
        cf.saveSmartKeyState(true);
        // Notification 112 is shown first so the test can see the unplug remove it.
        new ShowNotification(app, 112).displayNotificationOne();
        startMainService();
        plug(0);
        assertFalse(cf.getSmartKeyState());
        assertNull(shadowOf(nm).getNotification(112));
    }

    @Test
    public void mainServiceRestartsWhenDestroyed() {
        ServiceController<MainService> controller = startMainService();
        controller.destroy();
        // Destroying MainService must schedule an alarm; idling then delivers the restart
        // broadcast.
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        idle();
        // The restart broadcast reached its receiver, which starts the service again.
        assertEquals(MainService.class.getName(), nextStartedService());
        // The headset receiver is gone with it.
        ShadowSettings.setCanDrawOverlays(true);
        plug(1);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void smartKeyServiceSessionAndRestart() {
        ServiceController<SmartKeyService> controller = Robolectric.buildService(SmartKeyService.class,
                new Intent(app, SmartKeyService.class)).create().startCommand(0, 1);
        // The media session is private, so it is read by reflection; it must be active after
        // startCommand.
        MediaSession session = ReflectionHelpers.getField(controller.get(), "mMediaSession");
        assertTrue(session.isActive());

        // The state is stored as on before the destroy, because that is the case in which
        // notification 112, the alarm and the restart broadcast are all expected.
        cf.saveSmartKeyState(true);
        controller.destroy();
        assertNull(ReflectionHelpers.getField(controller.get(), "mMediaSession"));
        assertNotNull(shadowOf(nm).getNotification(112));
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        assertEquals(RestartSmartKeyServiceBroadcastReceiver.class.getName(),
                shadowOf(app).getBroadcastIntents().get(0).getComponent().getClassName());
        idle();
        assertEquals(SmartKeyService.class.getName(), nextStartedService());
    }

    @Test
    public void smartKeyServiceWithoutIntentStopsItself() {
        // As the system restarts a sticky service.
        SmartKeyService service = Robolectric.setupService(SmartKeyService.class);
        // A null intent is what the system passes when it restarts a sticky service, and the
        // service must stop itself then.
        service.onStartCommand(null, 0, 1);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void refreshActionRestartsSmartKeyService() throws Exception {
        new ShowNotification(app, 112).displayNotificationOne();
        // The third action of notification 112 is refresh. Sending its PendingIntent must stop
        // SmartKeyService and then start it again.
        Notification.Action refresh = shadowOf(nm).getNotification(112).actions[2];
        refresh.actionIntent.send();
        idle();
        assertEquals(SmartKeyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(SmartKeyService.class.getName(), nextStartedService());
    }
}
