/*
 * Keeps a foreground service that claims media button events so that Smart Key presses reach
 * MediaButtonIntentReceiver. onStartCommand calls setupSmartKey, which goes through
 * enableMediaButtonReceiver to either a MediaSession from API 21 or the legacy
 * registerMediaButtonEventReceiver before it; the session forwards each button Intent to the
 * receiver as an ordered broadcast. shutdownSmartKey reverses this in onDestroy. On destroy or
 * task removal the service broadcasts to RestartSmartKeyServiceBroadcastReceiver, reapplies the
 * saved Smart Key state through setSmartKey and schedules itself to start again one second later.
 * mMediaSession, mMediaSessionListener and mMediaButtonComponent are the state shared by the setup
 * and teardown paths.
 */
package com.aldenix.skc.services;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.aldenix.skc.CondivisioneFile;
import com.aldenix.skc.PermissionsHelper;
import com.aldenix.skc.R;
import com.aldenix.skc.ShowNotification;
import com.aldenix.skc.receivers.MediaButtonIntentReceiver;
import com.aldenix.skc.receivers.MusicIntentReceiver;
import com.aldenix.skc.receivers.RestartSmartKeyServiceBroadcastReceiver;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Background service hosting the Smart Key key handling. The service life
 * cycle is managed through the {@link #setupSmartKey(boolean)}
 * and {@link #shutdownSmartKey()} methods.
 * </p>
 * To receive the Smart Key events the service registers itself as media
 * button event handler (through a media session, or the legacy media button
 * receiver before API 21).
 */
public class SmartKeyService extends Service implements AudioManager.OnAudioFocusChangeListener {

    /** Hidden AudioManager device types, used through reflection. */
    public static final int DEVICE_OUT_WIRED_HEADSET = 4;
    public static final int DEVICE_OUT_WIRED_HEADPHONE = 8;
    public static final int DEVICE_IN_BUILTIN_MIC = -2147483644;
    public static final int DEVICE_BIT_IN = -2147483648;
    public static final int DEVICE_IN_WIRED_HEADSET = -2147483632;
    public static final int FLAG_EXCLUSIVE_GLOBAL_PRIORITY = 65536;


    /**
     * Non-null only between beginMediaSession and endMediaSession; the null checks in
     * endMediaSession and refreshMediaSession depend on this.
     */
    private MediaSession mMediaSession;
    /**
     * Set only when the media content control permission is held; endMediaSession removes it from
     * MediaSessionManager and clears it.
     */
    private MediaSessionManager.OnActiveSessionsChangedListener mMediaSessionListener;
    /**
     * Built once in onCreate, which runs before any onStartCommand; it is the target both of the
     * legacy registration and of every Intent forwarded by the session callback.
     */
    private ComponentName mMediaButtonComponent;

    /**
     * Built by setupSmartKeyOreo with this service as listener; abandoning focus later needs this
     * same request object.
     */
    AudioFocusRequest mFocusRequest;
    /**
     * Connection states passed as the second argument of setWiredDeviceConnectionState.
     */
    public static final int DEVICE_STATE_UNAVAILABLE = 0;
    public static final int DEVICE_STATE_AVAILABLE   = 1;

    /**
     * Name reported for the wired headset output when it is marked connected or unavailable.
     */
    public static final String DEVICE_NAME = "SmartKeyPlugged";
    /**
     * Created while the service is constructed on the main thread, so audio focus callbacks are
     * delivered on that thread.
     */
    Handler audioListenerHandler = new Handler();
    private MusicIntentReceiver plug;


    @Override
    public void onCreate() {
        super.onCreate();
        mMediaButtonComponent = new ComponentName(this, MediaButtonIntentReceiver.class);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent means the system recreated the sticky service after killing it; the
        // service then stops without setting up the key, and START_STICKY_COMPATIBILITY does not
        // promise another recreation.
        if(intent == null){
            stopSelf();
            return START_STICKY_COMPATIBILITY;
        }

        /* SETUP SMART KEY TRUE PER INIZIALIZZARE LO SMART KEY */
        setupSmartKey(true);

        // Every start command rebuilds the media session before the service is promoted to the
        // foreground, with the same channel and notification id 2 that MainService uses.
        if (Build.VERSION.SDK_INT >= 26) {
            startMyOwnForeground();
        } else {
            startForeground(1, new Notification());
        }

        return Service.START_STICKY;
    }

    @TargetApi(26)
    private void startMyOwnForeground(){
        String NOTIFICATION_CHANNEL_ID = "com.aldenix.skc";
        String channelName = getResources().getString(R.string.channel_name);

        // IMPORTANCE_NONE on the channel and PRIORITY_MIN on the notification keep the required
        // foreground notice as quiet as the platform allows.
        NotificationChannel chan = new NotificationChannel( NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);

        Notification notification = new NotificationCompat.Builder(this,  NOTIFICATION_CHANNEL_ID)
                .setOngoing(true)
                .setSmallIcon(R.drawable.ic_stat_name_notify)
                .setContentTitle(getResources().getString(R.string.android_8_notification_title))
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();

        startForeground(2, notification);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means bind requests get no interface; the service is used only through
        // start commands.
        return null;
    }


    /**
     * Setup the Smart Key service enabling the media button receiver.
     * To disable it use the {@link #shutdownSmartKey()} equivalent method.
     * @param connected currently unused.
     */
    private void setupSmartKey(boolean connected) {
        enableMediaButtonReceiver();
    }

    /**
     * Requests GAIN audio focus, then sets device states through the four-argument reflective
     * call: connected marks only the wired output available under DEVICE_NAME, while disconnected
     * marks the wired output and input unavailable and the built-in mic available.
     */
    @TargetApi(26) // (Android 8.0 - Oreo)
    private void setupSmartKeyOreo(boolean connected) {
            try {
                AudioManager m_amAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                Method aMethod = android.media.AudioManager.class.getMethod("setWiredDeviceConnectionState",
                        int.class, int.class, String.class, String.class);
                aMethod.setAccessible(true);

                mFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                        .setAcceptsDelayedFocusGain(true)
                        .setWillPauseWhenDucked(true)
                        .setOnAudioFocusChangeListener(
                                this,       // Listener to be called upon audio focus changes
                                audioListenerHandler)   // Handler for invoking the listener
                        .build();
                m_amAudioManager.requestAudioFocus(mFocusRequest);

                if (connected) {
                    aMethod.invoke(m_amAudioManager, DEVICE_OUT_WIRED_HEADSET, DEVICE_STATE_AVAILABLE, "", DEVICE_NAME);
                } else {
                    aMethod.invoke(m_amAudioManager, DEVICE_OUT_WIRED_HEADSET, DEVICE_STATE_UNAVAILABLE, "", DEVICE_NAME);
                    aMethod.invoke(m_amAudioManager, DEVICE_IN_WIRED_HEADSET, DEVICE_STATE_UNAVAILABLE, "", "");
                    aMethod.invoke(m_amAudioManager, DEVICE_IN_BUILTIN_MIC, DEVICE_STATE_AVAILABLE, "", "");
                }

            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
    }

    /**
     * Same device state changes as setupSmartKeyOreo, without the audio focus request.
     */
    @TargetApi(23) // (Marshmallow - API 23)
    private void setupSmartKey23(boolean connected) {
            try {
                AudioManager m_amAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                Method aMethod = AudioManager.class.getMethod("setWiredDeviceConnectionState",
                        int.class, int.class, String.class, String.class);
                aMethod.setAccessible(true);

                if (connected) {
                    aMethod.invoke(m_amAudioManager, DEVICE_OUT_WIRED_HEADSET, DEVICE_STATE_AVAILABLE, "", DEVICE_NAME);
                } else {
                    aMethod.invoke(m_amAudioManager, DEVICE_OUT_WIRED_HEADSET, DEVICE_STATE_UNAVAILABLE, "", DEVICE_NAME);
                    aMethod.invoke(m_amAudioManager, DEVICE_IN_WIRED_HEADSET, DEVICE_STATE_UNAVAILABLE, "", "");
                    aMethod.invoke(m_amAudioManager, DEVICE_IN_BUILTIN_MIC, DEVICE_STATE_AVAILABLE, "", "");
                }

            } catch (NoSuchMethodException e) {
                // Failures are only logged, so a device without the method keeps its current
                // routing.
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
    }

    /**
     * Uses the three-argument form found before API 23, where a single name replaces the address
     * and name pair.
     */
    @TargetApi(16) // (Jelly - API 16)
    private void setupSmartKey16(boolean connected) {

        try {
            AudioManager m_amAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            Method aMethod = AudioManager.class.getMethod("setWiredDeviceConnectionState",
                    int.class, int.class, String.class);
            aMethod.setAccessible(true);

            if (connected) {
                aMethod.invoke(m_amAudioManager, DEVICE_OUT_WIRED_HEADSET, DEVICE_STATE_AVAILABLE, DEVICE_NAME);
            } else {
                aMethod.invoke(m_amAudioManager, DEVICE_OUT_WIRED_HEADSET, DEVICE_STATE_UNAVAILABLE, DEVICE_NAME);
                aMethod.invoke(m_amAudioManager, DEVICE_IN_WIRED_HEADSET, DEVICE_STATE_UNAVAILABLE, "");
                aMethod.invoke(m_amAudioManager, DEVICE_IN_BUILTIN_MIC, DEVICE_STATE_AVAILABLE, "");
            }

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Un-register the media button receiver set up
     * via the {@link #setupSmartKey(boolean)} equivalent method. See also
     * {@link #enableMediaButtonReceiver()} and {@link #disableMediaButtonReceiver()}.
     */
    private void shutdownSmartKey() {
        disableMediaButtonReceiver();
    }

    /**
     * Enable the media button feature via the old API for API < 21 devices,
     * or through a {@link #beginMediaSession()} call on newer ones.
     */
    private void enableMediaButtonReceiver() {
        // Below API 21 the AudioManager registration routes button presses straight to
        // mMediaButtonComponent, with no session involved.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) { // API 21
            beginMediaSession();
        } else {
            ((AudioManager) getSystemService(AUDIO_SERVICE))
                    .registerMediaButtonEventReceiver(mMediaButtonComponent);
        }
    }

    /**
     * Un-register all listeners registered through {@link #enableMediaButtonReceiver()}
     */
    private void disableMediaButtonReceiver() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) { // API 21
            endMediaSession();
        } else {
            // The legacy unregister can throw IllegalArgumentException; it is logged so that
            // onDestroy continues to the restart steps.
            try {
                ((AudioManager) getSystemService(AUDIO_SERVICE))
                        .unregisterMediaButtonEventReceiver(mMediaButtonComponent);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Start a new media session forwarding the media button events
     * to the media button event receiver.
     */
    @TargetApi(21)
    private void beginMediaSession() {
        // A second start command would otherwise leave the previous session and listener behind.
        endMediaSession();
        // The tag is the simple class name, used only to identify the session when debugging.
        mMediaSession = new MediaSession(this, getClass().getSimpleName());
        // refreshMediaSession sees the new non-null session here, so it activates it and sets a
        // CONNECTING playback state before the flags and callback are set.
        refreshMediaSession();

        // Bypass system actions and pass events to our listener.
        mMediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS);

        // Forward the media button event to the receiver.
        mMediaSession.setCallback(new MediaSession.Callback() {
            @Override
            public boolean onMediaButtonEvent(@NonNull Intent mediaButtonIntent) {
                // Setting the component makes the Intent explicit, so only
                // MediaButtonIntentReceiver receives it; returning true marks the event as handled
                // and stops default processing.
                mediaButtonIntent.setComponent(mMediaButtonComponent);
                sendOrderedBroadcast(mediaButtonIntent, null);
                return true;
            }
        });

        // Add session listener.
        if (PermissionsHelper.hasMediaContentControlPerm(this)) {
            // The listener does nothing; registering it with a null component requires the media
            // content control permission, which the enclosing check ensures.
            mMediaSessionListener = new MediaSessionManager.OnActiveSessionsChangedListener() {
                @Override
                public void onActiveSessionsChanged(@Nullable List<MediaController> controllers) {
                    // Other media sessions are not controlled.
                }
            };

            ((MediaSessionManager) getSystemService(MEDIA_SESSION_SERVICE))
                    .addOnActiveSessionsChangedListener(mMediaSessionListener, null);
        } else if (!PermissionsHelper.hasNotificationAccessPermission(this)) {
            // Reached when neither permission is held; since every start command runs this path,
            // the settings screen opens again on each start until access is granted.
            Toast.makeText(this, R.string.descriptionNotificationAccess, Toast.LENGTH_SHORT).show();
            Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            // A Service has no task of its own, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }


    /**
     * Deactivates and strips the session before releasing it, then drops the listener; both null
     * checks make it a no-op before any session exists or on a repeated call, which
     * beginMediaSession relies on.
     */
    @TargetApi(21)
    private void endMediaSession() {
        if (mMediaSession != null) {
            mMediaSession.setActive(false);
            mMediaSession.setFlags(0);
            mMediaSession.setCallback(null);
            mMediaSession.release();
            mMediaSession = null;
        }

        if (mMediaSessionListener != null) {
            ((MediaSessionManager) getSystemService(MEDIA_SESSION_SERVICE))
                    .removeOnActiveSessionsChangedListener(mMediaSessionListener);
            mMediaSessionListener = null;
        }
    }

    /**
     * Activate the current media session and set its playback state,
     * so that key events are forwarded to our app.
     */
    public void refreshMediaSession() {
        // Being public it can be called at any time; the null check makes it a no-op while no
        // session exists.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && mMediaSession != null) { // API 21
            mMediaSession.setActive(true);
            mMediaSession.setPlaybackState(new PlaybackState.Builder()
                    .setState(PlaybackState.STATE_CONNECTING, 0, 0.0f)
                    .build());
        }
    }

    /**
     * Plays the raw mute_track once; MediaPlayer.create returns null on failure, and the resulting
     * NullPointerException is caught and logged by the generic catch.
     */
    private void playAudio() {
        MediaPlayer mp;
        mp = MediaPlayer.create(this, R.raw.mute_track);
        try {
            if (mp.isPlaying()) {
                mp.stop();
                mp.release();
                mp = MediaPlayer.create(this, R.raw.mute_track);
            }
            // The player frees itself once the track ends.
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    // The player is released here, so no field needs to hold it after start.
                    player.release();
                }
            });
            mp.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Saves the Smart Key state, plays the mute track on Oreo and newer, and updates the notification.
    private void setSmartKey(){
        // Records the key as set, so later onDestroy or onTaskRemoved calls in both services read
        // true from getSmartKeyState.
        CondivisioneFile condivisioneFile = new CondivisioneFile(this);
        condivisioneFile.saveSmartKeyState(true);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            playAudio();
        }
        // Mostro notifica persistente
        ShowNotification showNotification = new ShowNotification(this, 112);
        if (condivisioneFile.getPreferencesSettingsSwitchData("switch_notification"))
            showNotification.displayNotificationOne();
        else
            showNotification.deleteNotification(112);
    }


    @Override
    public void onDestroy() {
        // super runs first, then the media session or legacy receiver is released before the
        // restart broadcast; the saved state is reapplied only when CondivisioneFile reports it
        // true, and a restart is armed in every case.
        super.onDestroy();
        shutdownSmartKey();
        Log.d("EXIT", "ondestroy smart key service!");
        Intent broadcastIntent = new Intent("com.aldenix.skc.RestartSmartKeyServiceBroadcastReceiver");
        broadcastIntent.setClass(this, RestartSmartKeyServiceBroadcastReceiver.class);
        this.sendBroadcast(broadcastIntent);
        CondivisioneFile condivisioneFile = new CondivisioneFile(this);
        if(condivisioneFile.getSmartKeyState()) {
            setSmartKey();
        }

        restartSelf();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Unlike onDestroy this never calls shutdownSmartKey, so the media session stays in place
        // while the broadcast, state reapplication and alarm happen.
        Log.d("EXIT", "ontaskremoved smart key service!");
        Intent broadcastIntent = new Intent("com.aldenix.skc.RestartSmartKeyServiceBroadcastReceiver");
        broadcastIntent.setClass(this, RestartSmartKeyServiceBroadcastReceiver.class);
        this.sendBroadcast(broadcastIntent);
        CondivisioneFile condivisioneFile = new CondivisioneFile(this);
        if(condivisioneFile.getSmartKeyState()) {
            setSmartKey();
        }

        restartSelf();
        super.onTaskRemoved(rootIntent);
    }



    // Starts this service again a second later through AlarmManager.
    private void restartSelf() {
        // Request code 1 matches MainService, but the Intents target different classes, so the two
        // PendingIntents do not collide.
        Intent intent = new Intent(getApplicationContext(), SmartKeyService.class);
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            pendingIntent = PendingIntent.getForegroundService(this, 1, intent, PendingIntent.FLAG_ONE_SHOT);
        } else {
            pendingIntent = PendingIntent.getService(this, 1, intent, PendingIntent.FLAG_ONE_SHOT);
        }
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP fires even while the device sleeps, one second after the current wall-clock
        // time.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000, pendingIntent);
    }



    /**
     * Receives changes for mFocusRequest on audioListenerHandler's thread.
     */
    @Override
    public void onAudioFocusChange(int i) {
        // No action is taken on audio focus changes.
        switch(i) {
            case AudioManager.AUDIOFOCUS_GAIN:
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                break;
        }
    }
}
