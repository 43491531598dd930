/*
 * Turns raw media key events into click slots and runs the action saved for each slot. Repeated
 * ACTION_DOWN events mark a long press and fire slot 3 at once. Each ACTION_UP adds to a count and
 * re-arms a main-thread timer, and when the timer expires the count becomes slot 0, 1 or 2.
 * runAction looks up the stored action text in arrayScelta and dispatches on its index to system
 * toggles, root shell commands, the torch, the recorder, an app launch or a call. Static fields
 * carry the click count, the long-press flag, and the torch and recorder state between receiver
 * instances.
 */
package com.aldenix.skc.receivers;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.aldenix.skc.AdapterList;
import com.aldenix.skc.CondivisioneFile;
import com.aldenix.skc.PermissionsHelper;
import com.aldenix.skc.R;

import java.io.File;
import java.io.IOException;

/**
 * Receives the media button events that SmartKeyService forwards. A held key is a long click;
 * otherwise each release counts one click, and when no further click comes within the click delay
 * the count picks the single, double or triple click. The action stored for that click then runs.
 */
public class MediaButtonIntentReceiver extends BroadcastReceiver {

    private static final String TAG = "MediaButtonReceiver";
    /** The keys of the click slots: 0 single, 1 double, 2 triple, 3 long. */
    private static final String[] CLICK_KEYS = {CondivisioneFile.SINGOLO_CLICK, CondivisioneFile.DOPPIO_CLICK,
            CondivisioneFile.TRIPLO_CLICK, CondivisioneFile.LUNGO_CLICK};

    // A new receiver is made for each event, so what lasts across events is static.
    private static final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Releases seen since the timer last fired; reset when the timer fires or a long press takes
     * over.
     */
    private static int clickCount = 0;
    /**
     * Set by the first repeat of a held key, so that the matching ACTION_UP is swallowed instead
     * of being counted as a click.
     */
    private static boolean longPressed = false;
    /**
     * Flipped only after a toggle completes without an exception; it is the only record here of
     * whether the torch is on.
     */
    private static boolean torchOn = false;
    /**
     * Held open only while the torch is on below Android M, so that the next toggle can stop and
     * release it.
     */
    private static Camera camera;
    /**
     * Non-null exactly while a recording is in progress.
     */
    private static MediaRecorder mediaRecorder;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction()))
            return;
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // While the smart key is off (plug dialog, unplug, KillApp) the key runs nothing.
        if (event == null || !new CondivisioneFile(context).getSmartKeyState())
            return;
        // Aborting the ordered broadcast keeps lower-priority receivers from also handling the
        // key.
        if (isOrderedBroadcast())
            abortBroadcast();

        // The application context is captured because the delayed runnable outlives this onReceive
        // call.
        final Context appContext = context.getApplicationContext();
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // A held key repeats its ACTION_DOWN: the long click runs once per hold.
            if ((event.getRepeatCount() > 0 || event.isLongPress()) && !longPressed) {
                longPressed = true;
                // Drops any pending click timer, so taps earlier in the same burst do not also
                // fire.
                mHandler.removeCallbacksAndMessages(null);
                clickCount = 0;
                runAction(appContext, 3);
            }
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            // The release that ends a long press is not a click.
            if (longPressed) {
                longPressed = false;
                return;
            }
            clickCount++;
            // Re-arming on every release means the timer fires only after a full click delay with
            // no further release. For example, with 500 ms, releases at 0 and 300 fire once at 800
            // with clickCount 2.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Four or more clicks are capped to the triple slot: counts 1, 2, 3 and 5 give
                    // slots 0, 1, 2 and 2.
                    int slot = Math.min(clickCount, 3) - 1;
                    // Reset before the action runs, so the next burst starts from zero even if the
                    // action throws.
                    clickCount = 0;
                    runAction(appContext, slot);
                }
            }, getClickDelay(appContext));
        }
    }

    // The milliseconds in the settings label, e.g. 500 for "Default (500 milliseconds)".
    private static long getClickDelay(Context context) {
        String label = new CondivisioneFile(context).getPreferencesSettingsListableData("list_click_delay");
        // Digits from anywhere in the label are joined before parsing, so the label must hold
        // exactly one number. With no digits at all, parseLong throws NumberFormatException.
        return Long.parseLong(label.replaceAll("\\D", ""));
    }

    // Runs the entry of arrayScelta that is stored for the click slot, compared ignoring case.
    private static void runAction(Context context, int slot) {
        CondivisioneFile condivisioneFile = new CondivisioneFile(context);
        String azione = condivisioneFile.getPreferencesData(CLICK_KEYS[slot]);
        String[] arrayScelta = context.getResources().getStringArray(R.array.arrayScelta);
        // Index 0 is the fallback when the stored text matches no entry, and the switch treats it
        // as the default no-action case. If entries repeat, the last match wins.
        int index = 0;
        for (int i = 0; i < arrayScelta.length; i++) {
            if (arrayScelta[i].equalsIgnoreCase(azione))
                index = i;
        }
        ContentResolver cr = context.getContentResolver();
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        // The case numbers are positions in arrayScelta, so reordering that resource changes which
        // action each case runs.
        switch (index) {
            case 1: // Mobile Data
                // Read from the global setting, then flipped through the svc command, which needs
                // su.
                boolean dataOn = Settings.Global.getInt(cr, "mobile_data", 0) == 1;
                runAsRoot(context, "svc data " + (dataOn ? "disable" : "enable"));
                break;
            case 2: // Wi-fi
                wifiManager.setWifiEnabled(!wifiManager.isWifiEnabled());
                break;
            case 3: // Hotspot, through WifiManager's hidden methods
                try {
                    boolean apOn = (Boolean) WifiManager.class.getMethod("isWifiApEnabled").invoke(wifiManager);
                    // A null configuration is passed along with the inverse of the current hotspot
                    // state.
                    WifiManager.class.getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class)
                            .invoke(wifiManager, null, !apOn);
                } catch (ReflectiveOperationException e) {
                    Log.e(TAG, "Hotspot", e);
                }
                break;
            case 4: // Flashlight
                toggleFlashlight(context);
                break;
            case 5: // Shutdown
                runAsRoot(context, "reboot -p");
                break;
            case 6: // Reboot
                runAsRoot(context, "reboot");
                break;
            case 7: // GPS
                String providers = Settings.Secure.getString(cr, Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
                boolean gpsOn = providers != null && providers.contains("gps");
                // A leading minus or plus removes gps from, or adds it to, the allowed providers
                // list.
                runAsRoot(context, "settings put secure location_providers_allowed " + (gpsOn ? "-gps" : "+gps"));
                break;
            case 8: // Airplane mode
                boolean airplaneOn = Settings.Global.getInt(cr, Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
                // The setting is written and then the airplane mode broadcast is sent with the new
                // state, both in one su invocation joined by a semicolon.
                runAsRoot(context, "settings put global airplane_mode_on " + (airplaneOn ? 0 : 1)
                        + "; am broadcast -a android.intent.action.AIRPLANE_MODE --ez state " + !airplaneOn);
                break;
            case 9: // Bluetooth
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter.isEnabled())
                    bluetoothAdapter.disable();
                else
                    bluetoothAdapter.enable();
                break;
            case 10: // Vibrate
                // From any mode other than vibrate this goes to vibrate; from vibrate it returns
                // to normal, never to silent.
                audioManager.setRingerMode(audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE
                        ? AudioManager.RINGER_MODE_NORMAL : AudioManager.RINGER_MODE_VIBRATE);
                break;
            case 11: // Mute: from Android N silencing the ringer needs Do Not Disturb access
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !PermissionsHelper.checkDoNotDisturbPermission(context)) {
                    Toast.makeText(context, R.string.descriptionNotificationAccess, Toast.LENGTH_SHORT).show();
                    break;
                }
                // Silent goes to normal; normal or vibrate goes to silent.
                audioManager.setRingerMode(audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT
                        ? AudioManager.RINGER_MODE_NORMAL : AudioManager.RINGER_MODE_SILENT);
                break;
            case 12: // Recorder
                toggleRecorder(context);
                break;
            case 13: // Camera
                runAsRoot(context, "am start -a android.media.action.STILL_IMAGE_CAMERA");
                break;
            case 14: // Launch an app
                // The package saved for this same slot by the app picker; each slot keeps its own.
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(condivisioneFile.getAddedApp(slot));
                if (launchIntent == null) {
                    Toast.makeText(context, R.string.error_no_app, Toast.LENGTH_SHORT).show();
                } else {
                    // NEW_TASK is needed because the activity is started from a non-activity
                    // context.
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(launchIntent);
                }
                break;
            case 15: // Call contact
                // Checked here because ACTION_CALL places the call directly and needs CALL_PHONE.
                if (context.checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(context, R.string.error_contacts_permission, Toast.LENGTH_SHORT).show();
                    break;
                }
                Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + condivisioneFile.getAddedPhoneNumber(slot)));
                // As with the app launch, a non-activity context needs NEW_TASK.
                callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(callIntent);
                break;
            case 16: // Expand Status Bar, through the hidden StatusBarManager
                try {
                    Object statusBarService = context.getSystemService("statusbar");
                    Class.forName("android.app.StatusBarManager").getMethod("expandNotificationsPanel").invoke(statusBarService);
                } catch (ReflectiveOperationException e) {
                    Log.e(TAG, "Expand Status Bar", e);
                }
                break;
            case 17: // Battery temperature, in tenths of a degree in the sticky battery broadcast
                // Registering a null receiver returns the last sticky battery intent without
                // subscribing to later ones.
                Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                // For example, an extra of 312 shows 31.2; a missing extra shows 0.0.
                float temperature = battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f;
                Toast.makeText(context, context.getString(R.string.battery_temperature, String.valueOf(temperature)),
                        Toast.LENGTH_SHORT).show();
                break;
            default: // No action
                break;
        }
    }

    // Runs a shell command through the su binary that AdapterList looks for; without one, a toast.
    private static void runAsRoot(Context context, String command) {
        // The first path that holds the su file wins. exec is not waited on, so the command's
        // outcome is never checked.
        for (String path : AdapterList.pathList) {
            File su = new File(path, AdapterList.KEY_SU);
            if (su.exists()) {
                try {
                    // The whole command goes to su as one -c argument, so shell operators such as
                    // the semicolon in the airplane mode command are handled by the shell.
                    Runtime.getRuntime().exec(new String[]{su.getPath(), "-c", command});
                } catch (IOException e) {
                    Log.e(TAG, command, e);
                }
                return;
            }
        }
        // Reached only when no listed path holds su.
        Toast.makeText(context, R.string.error_root, Toast.LENGTH_SHORT).show();
    }

    private static void toggleFlashlight(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
                // Uses the first camera id, and takes the new state from torchOn rather than from
                // the device.
                cameraManager.setTorchMode(cameraManager.getCameraIdList()[0], !torchOn);
            } else if (!torchOn) {
                // Below M the torch needs an open Camera with a running preview in torch flash
                // mode. The camera stays in the static field until the next toggle.
                camera = Camera.open();
                Camera.Parameters parameters = camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
                camera.startPreview();
            } else {
                camera.stopPreview();
                camera.release();
                camera = null;
            }
            torchOn = !torchOn;
        } catch (Exception e) {
            // Any failure leaves torchOn unchanged, so the next press tries the same direction
            // again.
            Log.e(TAG, "Flashlight", e);
        }
    }

    // The first press starts recording into the app's external files folder; the next one stops and keeps it.
    private static void toggleRecorder(Context context) {
        try {
            if (mediaRecorder == null) {
                // The millisecond timestamp in the name keeps each recording in its own file.
                File file = new File(context.getExternalFilesDir(null), "SKC_" + System.currentTimeMillis() + ".3gp");
                mediaRecorder = new MediaRecorder();
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                mediaRecorder.setOutputFile(file.getPath());
                // prepare must come after the source, format, encoder and output file are set, and
                // before start.
                mediaRecorder.prepare();
                mediaRecorder.start();
            } else {
                mediaRecorder.stop();
                mediaRecorder.release();
                mediaRecorder = null;
            }
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Recorder", e);
            // After a failure the recorder is released and cleared, so the next press starts a new
            // recording.
            if (mediaRecorder != null)
                mediaRecorder.release();
            mediaRecorder = null;
        }
    }
}
