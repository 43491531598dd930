/*
 * Drives MediaButtonIntentReceiver with headset-hook key events and checks which stored click
 * action runs. Each test stores actions through CondivisioneFile and then sends key events. The
 * events go as ordered ACTION_MEDIA_BUTTON broadcasts on Robolectric's paused main looper. Because
 * the clock only moves when waitMillis advances it, a test can check the state both before and
 * after the click window closes. Results are read from the Wi-Fi state, the ringer mode, toasts
 * and the queue of started activities.
 */
package com.aldenix.skc.receivers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;

import com.aldenix.skc.AdapterList;
import com.aldenix.skc.CondivisioneFile;
import com.aldenix.skc.KillApp;
import com.aldenix.skc.Main;
import com.aldenix.skc.R;
import com.aldenix.skc.services.SmartKeyService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** Presses of the smart key, forwarded as SmartKeyService forwards them. */
@RunWith(RobolectricTestRunner.class)
public class MediaButtonIntentReceiverTest {

    private Application app;
    /**
     * Store that the tests write click actions and chosen apps or numbers into before pressing.
     */
    private CondivisioneFile cf;
    private WifiManager wifiManager;

    @Before
    public void startSmartKeyService() {
        // Every test starts with the smart key state stored as on and SmartKeyService created and
        // started, so presses arrive as the service forwards them.
        app = RuntimeEnvironment.getApplication();
        cf = new CondivisioneFile(app);
        cf.saveSmartKeyState(true);
        wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Notification access granted, so the service asks for nothing.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", app.getPackageName());
        Robolectric.buildService(SmartKeyService.class, new Intent(app, SmartKeyService.class)).create().startCommand(0, 1);
    }

    /**
     * Builds a KEYCODE_HEADSETHOOK event with the given action, repeat count and flags and
     * addresses it to MediaButtonIntentReceiver. It then drains the main looper, so tasks due now
     * run and delayed tasks wait for the clock.
     */
    private void key(int action, int repeat, int flags) {
        KeyEvent event = new KeyEvent(0, 0, action, KeyEvent.KEYCODE_HEADSETHOOK, repeat, 0, 0, 0, flags);
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, event);
        intent.setComponent(new ComponentName(app, MediaButtonIntentReceiver.class));
        app.sendOrderedBroadcast(intent, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * One press is an ACTION_DOWN then an ACTION_UP with no repeat or flags; several presses come
     * back to back with no time passing between them.
     */
    private void press(int times) {
        for (int i = 0; i < times; i++) {
            key(KeyEvent.ACTION_DOWN, 0, 0);
            key(KeyEvent.ACTION_UP, 0, 0);
        }
    }

    /**
     * Moves the paused looper clock forward, running tasks posted with delays up to that point;
     * this is how a click window is let expire.
     */
    private void waitMillis(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void singlePressTogglesWifi() {
        cf.setSingoloClickState("Wi-fi");
        boolean before = wifiManager.isWifiEnabled();
        press(1);
        // Right after the press Wi-Fi still has its old state, because the action waits for the
        // click window; after 500 ms it has flipped.
        assertEquals(before, wifiManager.isWifiEnabled());
        waitMillis(500);
        assertEquals(!before, wifiManager.isWifiEnabled());
    }

    @Test
    public void pressAfterTheNotificationsCloseRunsNothing() {
        cf.setSingoloClickState("Wi-fi");
        // Creating KillApp is the only difference from the single-press test, and afterwards the
        // press must leave Wi-Fi unchanged.
        Robolectric.buildActivity(KillApp.class, new Intent(app, KillApp.class)).create();
        boolean wifi = wifiManager.isWifiEnabled();
        press(1);
        waitMillis(500);
        assertEquals(wifi, wifiManager.isWifiEnabled());
    }

    @Test
    public void doublePressRunsOnlyTheDoubleClickAction() {
        cf.setSingoloClickState("Wi-fi");
        cf.setDoppioClickState("vibrate");
        boolean wifi = wifiManager.isWifiEnabled();
        press(2);
        waitMillis(500);
        AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audioManager.getRingerMode());
        // An unchanged Wi-Fi state shows the two presses were not also run as single clicks.
        assertEquals(wifi, wifiManager.isWifiEnabled());
    }

    @Test
    public void pressesFartherApartThanTheClickDelayAreSingleClicks() {
        // With the click delay set to short, the 400 ms waits are longer than the window, so each
        // press resolves alone: the first flips Wi-Fi and the second flips it back to its starting
        // value.
        app.getSharedPreferences("com.aldenix.skc_preferences", Context.MODE_PRIVATE).edit()
                .putString("list_click_delay", "Short (300 milliseconds)").commit();
        cf.setSingoloClickState("Wi-fi");
        cf.setDoppioClickState("Vibrate");
        boolean before = wifiManager.isWifiEnabled();
        press(1);
        waitMillis(400);
        assertEquals(!before, wifiManager.isWifiEnabled());
        press(1);
        waitMillis(400);
        assertEquals(before, wifiManager.isWifiEnabled());
    }

    @Test
    public void heldKeyLaunchesTheChosenAppOnce() {
        cf.setSingoloClickState("Wi-fi");
        cf.setLungoClickState("Launch an app");
        cf.setAddedApp(3, app.getPackageName());
        boolean wifi = wifiManager.isWifiEnabled();
        key(KeyEvent.ACTION_DOWN, 0, 0);
        // The repeated ACTION_DOWN events carrying FLAG_LONG_PRESS make a held key; two repeats
        // must still start only one activity.
        key(KeyEvent.ACTION_DOWN, 1, KeyEvent.FLAG_LONG_PRESS);
        key(KeyEvent.ACTION_DOWN, 2, KeyEvent.FLAG_LONG_PRESS);
        key(KeyEvent.ACTION_UP, 0, 0);
        waitMillis(500);
        assertEquals(Main.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // getNextStartedActivity removes what it returns, so null here shows exactly one launch.
        // The unchanged Wi-Fi shows the release was not taken as a single click.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(wifi, wifiManager.isWifiEnabled());
    }

    @Test
    public void tripleClickCallsTheStoredNumber() {
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        cf.setTriploClickState("Call contact");
        cf.setAddedPhoneNumber(2, "+39055123");
        press(3);
        waitMillis(500);
        // Three quick presses must start an ACTION_CALL activity whose data is the tel: URI of the
        // stored number.
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+39055123", call.getDataString());
    }

    @Test
    public void batteryTemperatureIsShownInDegrees() {
        // EXTRA_TEMPERATURE is in tenths of a degree Celsius, so 315 must show as 31.5; the
        // broadcast is sticky so the action can read it after it was sent.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 315));
        cf.setSingoloClickState("Battery temperature");
        press(1);
        waitMillis(500);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("31.5"));
    }

    @Test
    public void rootActionWithoutSuOnlyShowsToast() {
        // Precondition: no su file exists in any listed path, so the root check behind the Camera
        // action must fail.
        for (String path : AdapterList.pathList)
            assertFalse(new File(path, AdapterList.KEY_SU).exists());
        cf.setSingoloClickState("Camera");
        press(1);
        waitMillis(500);
        assertEquals(app.getString(R.string.error_root), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void pressWithNothingStoredDoesNothing() {
        // With no action stored for any click, a press gives no toast, no started activity and no
        // Wi-Fi change.
        boolean wifi = wifiManager.isWifiEnabled();
        press(1);
        waitMillis(500);
        assertNull(ShadowToast.getLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(wifi, wifiManager.isWifiEnabled());
    }
}
