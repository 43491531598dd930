/*
 * Loads the preference screen and hooks two entries. The notification switch shows or removes
 * notification 112. The notification_settings entry hands off to Utils to open the system
 * notification settings for the app.
 */
package com.aldenix.skc;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

/**
 * The settings of res/xml/settings.xml, kept in the default preferences file that
 * CondivisioneFile reads ("com.aldenix.skc_preferences").
 */
public class SettingsActivity extends PreferenceActivity {

    /**
     * The id that ShowNotification and KillApp also use; all of them must use the same number to
     * address the one notification.
     */
    int notificationIdOne = 112;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);

        findPreference("switch_notification").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                ShowNotification sn = new ShowNotification(SettingsActivity.this, notificationIdOne);
                if ((Boolean) newValue) {
                    // The notification shows only while the smart key is on.
                    if (new CondivisioneFile(SettingsActivity.this).getSmartKeyState())
                        sn.displayNotificationInSettings(true);
                } else {
                    // Switching off always removes the notification, whatever the smart key state.
                    sn.deleteNotification(notificationIdOne);
                }
                // Returning true lets the switch store its new value; false would leave it
                // unchanged.
                return true;
            }
        });

        findPreference("notification_settings").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                new Utils(SettingsActivity.this).openNotificationsSettings();
                return true;
            }
        });
    }
}
