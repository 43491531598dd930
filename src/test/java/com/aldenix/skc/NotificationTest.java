/*
 * Each test starts from notification 112 shown with the smart key on, then follows its
 * PendingIntents: the content intent into SettingsActivity, and the three actions to Main, KillApp
 * and the refresh broadcast. Saved intents are read back through the Robolectric shadow instead of
 * being sent, so each test checks the target component and then builds that activity directly.
 */
package com.aldenix.skc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.widget.ListView;

import com.aldenix.skc.services.SmartKeyService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The persistent notification, SettingsActivity and KillApp. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    private Application app;
    private CondivisioneFile cf;
    private NotificationManager nm;
    private Notification notification;

    @Before
    public void showNotification() {
        app = RuntimeEnvironment.getApplication();
        cf = new CondivisioneFile(app);
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The state is set first, because the settings switch shows the notification again only
        // while the smart key is on.
        cf.saveSmartKeyState(true);
        new ShowNotification(app, 112).displayNotificationOne();
        // Later assertions rely on getNotification returning null once this id is cancelled.
        notification = shadowOf(nm).getNotification(112);
    }

    private Intent savedIntent(android.app.PendingIntent pendingIntent) {
        return shadowOf(pendingIntent).getSavedIntent();
    }

    private SettingsActivity openSettings() {
        Intent content = savedIntent(notification.contentIntent);
        assertEquals(SettingsActivity.class.getName(), content.getComponent().getClassName());
        // Built with the notification's own intent, as a tap on the notification would start it.
        return Robolectric.buildActivity(SettingsActivity.class, content).setup().get();
    }

    private void clickPreference(SettingsActivity settings, String key) {
        ListView listView = settings.getListView();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            // Rows are matched by preference key and clicked through the ListView, which drives
            // the listeners as a tap would.
            if (key.equals(((android.preference.Preference) listView.getAdapter().getItem(i)).getKey()))
                shadowOf(listView).performItemClick(i);
        }
    }

    @Test
    public void notificationHasItsThreeActions() {
        assertEquals(3, notification.actions.length);
        // The action order is fixed: open Main, close through KillApp, then refresh.
        assertEquals(Main.class.getName(), savedIntent(notification.actions[0].actionIntent).getComponent().getClassName());
        assertEquals(KillApp.class.getName(), savedIntent(notification.actions[1].actionIntent).getComponent().getClassName());
        assertEquals("refresh", savedIntent(notification.actions[2].actionIntent).getStringExtra("action"));
    }

    @Test
    public void settingsSwitchHidesAndShowsTheNotification() {
        SettingsActivity settings = openSettings();
        clickPreference(settings, "switch_notification");
        // The switch starts checked, so the first click turns it off, and the false value is also
        // written to the default preferences.
        assertFalse(((SwitchPreference) settings.findPreference("switch_notification")).isChecked());
        assertFalse(cf.getPreferencesSettingsSwitchData("switch_notification"));
        assertNull(shadowOf(nm).getNotification(112));

        // Turning it back on shows the notification again, because the smart key state is still
        // true.
        clickPreference(settings, "switch_notification");
        assertNotNull(shadowOf(nm).getNotification(112));
    }

    @Test
    public void settingsOpensTheAppNotificationSettings() {
        SettingsActivity settings = openSettings();
        clickPreference(settings, "notification_settings");
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, started.getAction());
        assertEquals(app.getPackageName(), started.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void closeActionTurnsTheSmartKeyOff() {
        Intent close = savedIntent(notification.actions[1].actionIntent);
        // Only create is run, since KillApp finishes inside onCreate.
        KillApp killApp = Robolectric.buildActivity(KillApp.class, close).create().get();
        assertTrue(killApp.isFinishing());
        assertFalse(cf.getSmartKeyState());
        assertNull(shadowOf(nm).getNotification(112));
        // The shadow application records stopService calls, so the stopped component can be read
        // back.
        assertEquals(SmartKeyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
