/*
 * Reacts to headset-plug broadcasts to switch the app's smart-key mode on or off. An unplug clears
 * the stored smart-key state and cancels notification 112. A plug shows a system-overlay dialog
 * asking whether a headphone or the smart button was inserted, and choosing the smart button runs
 * setSmartKey. setSmartKey saves the state, starts SmartKeyService after a delay, posts or removes
 * the notification according to the user's switch, and calls the hidden
 * AudioManager.setWiredDeviceConnectionState through reflection for the wired devices. It also
 * sets flagApi23, so that on API 23 and later the next unplug event it sees keeps the state on
 * instead of clearing it.
 */
package com.aldenix.skc.receivers;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.aldenix.skc.CondivisioneFile;
import com.aldenix.skc.R;
import com.aldenix.skc.ShowNotification;
import com.aldenix.skc.services.SmartKeyService;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MusicIntentReceiver extends BroadcastReceiver {

	/**
	 * Wired device type masks passed to setWiredDeviceConnectionState. The two input values are
	 * DEVICE_BIT_IN combined with a low bit, e.g. 0x80000010 is 0x80000000 | 0x10.
	 */
	public static final int DEVICE_OUT_EARPIECE = 0x1;
    public static final int DEVICE_OUT_WIRED_HEADSET = 0x4;
    public static final int DEVICE_OUT_WIRED_HEADPHONE = 0x8;
    public static final int DEVICE_IN_WIRED_HEADSET = 0x80000010;
    public static final int DEVICE_IN_BUILTIN_MIC = 0x80000004;

    // bit that marks input devices
    public static final int DEVICE_BIT_IN = 0x80000000;

    AudioManager m_amAudioManager;
    Context context;

    ShowNotification sn;
       
    int userVolume;
    
    // flag indicate we use Speaker or not
    static final int FORCE_NONE = 0;
    static final int FORCE_SPEAKER = 1;
    
    // flag to indicate we are using AudioManager.Mode
    static final int FOR_MEDIA = 1;

  private final Handler mHandler = new Handler();

  private boolean flagApi23 = false;

  /**
   * The same id that ShowNotification posts with in setSmartKey, so the cancels in onReceive
   * remove that notification.
   */
  private int notificationIdOne = 112;

    @Override
    public void onReceive(Context ctx, Intent intent) {
    	this.context = ctx;
        // Context and AudioManager are refreshed on every broadcast. setSmartKey and
        // restartService read these fields, so they must run after onReceive has set them.
        m_amAudioManager = (AudioManager) ctx.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        if(intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
      
            // The documented "state" extra is 0 for unplugged and 1 for plugged; a missing extra
            // gives -1, which falls to default and does nothing.
            switch(intent.getIntExtra("state", -1)) {
                case 0:
                  final CondivisioneFile condivisioneFile = new CondivisioneFile(ctx);
                  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // With the flag set, this one event clears the flag and saves the state as on;
                    // without it, the state is cleared and the notification removed. Below API 23
                    // the flag is never consulted.
                    if (flagApi23) {
                      flagApi23 = false;
                      condivisioneFile.saveSmartKeyState(true);
                    } else {
                      condivisioneFile.saveSmartKeyState(false);
                      NotificationManager mNotificationManager = (NotificationManager)this.context.getSystemService(Context.NOTIFICATION_SERVICE);
                      mNotificationManager.cancel(notificationIdOne);
                    }
                  }
                   else {
                    condivisioneFile.saveSmartKeyState(false);
                    final NotificationManager mNotificationManager = (NotificationManager)this.context.getSystemService(Context.NOTIFICATION_SERVICE);
                    mNotificationManager.cancel(notificationIdOne);

                   }
                    break;

                case 1:
                	userVolume = m_amAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                	// Built on the application context, so it is shown below as an overlay window,
                	// which on API 23 and later requires the draw-over-apps permission.
                	AlertDialog.Builder dialog = new AlertDialog.Builder(ctx.getApplicationContext(),R.style.AppCompatAlertDialogStyle);
					dialog.setMessage(""+ctx.getResources().getString(R.string.dispositivoNelJack));
                    dialog.setTitle(Html.fromHtml("<font color='#3F51B5'>"+ctx.getResources().getString(R.string.avviso)+"</font>"));
				    dialog.setCancelable(false);
                    
				    // The headphone choice has the same outcome as an unplug: state off and
				    // notification 112 cancelled.
				    dialog.setPositiveButton(this.context.getResources().getString(R.string.headphone), new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int id) {
                          final CondivisioneFile condivisioneFile = new CondivisioneFile(context);
                          condivisioneFile.saveSmartKeyState(false);
                            NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                            mNotificationManager.cancel(notificationIdOne);
				            dialog.cancel();
				        }
				        
				    });
				    dialog.setNegativeButton(this.context.getResources().getString(R.string.smart_button), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            setSmartKey();
                        }

                    });
                    final AlertDialog alertDialog = dialog.create();
                    if (Build.VERSION.SDK_INT >= 23) {
                      // Without overlay permission only a toast is shown and neither button
                      // handler can run, so the state is left unchanged for this plug.
                      if (!Settings.canDrawOverlays(this.context)) {
                        Toast.makeText(context,  context.getResources().getString(R.string.message_enable_draw_permission), Toast.LENGTH_SHORT).show();
                      } else {
                        //Permission to draw overlay enabled, can show alerts here
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                          // TYPE_APPLICATION_OVERLAY is the overlay type allowed from O on; older
                          // releases use TYPE_SYSTEM_ALERT.
                          alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                        } else {
                          alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                        }
                        alertDialog.show();
                      }
                    } else {
                        //can show alerts here
                      alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                      alertDialog.show();
                    }

                break;
                case 2: {
                    final CondivisioneFile smartKeyFile = new CondivisioneFile(ctx);
                    smartKeyFile.saveSmartKeyState(true);
                    break;
                }
                default:
                    break;
            }

        }


    }

  /**
   * Stops the service at once if asked, and if asked starts it 500 ms later on mHandler. On O and
   * later it uses startForegroundService, which obliges the service to call startForeground soon
   * after.
   */
  public void restartService(final Intent i, boolean stop, boolean start) {
    if (stop)
      context.stopService(i);

    if (start) {
      // Start the service after a short delay
      mHandler.postDelayed(new Runnable() {

        public void run() {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(i);
          } else {
            context.startService(i);
          }
        }
      }, 500);
    }
  }

  /**
   * Plays the bundled mute_track once through a fresh MediaPlayer; any exception during setup is
   * printed and playback is skipped.
   */
  private void playAudio () {

      MediaPlayer mp = MediaPlayer.create(context, R.raw.mute_track);
     try {
       if (mp.isPlaying()) {
         mp.stop();
         mp.release();
         mp = MediaPlayer.create(context, R.raw.mute_track);
       }
       // The player frees itself once the track ends.
       mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
         public void onCompletion(MediaPlayer player) {
           player.release();
         }
       });

       mp.start();

     } catch(Exception e) {
         e.printStackTrace();
     }
  }

  private void setSmartKey () {
    final CondivisioneFile condivisioneFile = new CondivisioneFile(context);
    condivisioneFile.saveSmartKeyState(true);
    restartService(new Intent(context, SmartKeyService.class), false, true);
    if (Build.VERSION.SDK_INT >= 26) {
      playAudio();
    }

    try
    {
      sn = new ShowNotification(context, notificationIdOne);
      // The user's notification switch decides between posting notification 112 and cancelling it.
      if (condivisioneFile.getPreferencesSettingsSwitchData("switch_notification")) {
        sn.displayNotificationOne();
      } else {
        sn.deleteNotification(notificationIdOne);
      }

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        // The four-argument form (device, state, address, name) is looked up for each call, and
        // each of the four device types is reported with state 0 and an empty address and name.
        final Method setWiredDeviceConnectionState1 = Class.forName("android.media.AudioManager").getMethod("setWiredDeviceConnectionState", int.class, int.class, String.class, String.class);
        setWiredDeviceConnectionState1.setAccessible(true);
        setWiredDeviceConnectionState1.invoke(m_amAudioManager, DEVICE_IN_WIRED_HEADSET, 0, "", "");

        final Method setWiredDeviceConnectionState = Class.forName("android.media.AudioManager").getMethod("setWiredDeviceConnectionState", int.class, int.class, String.class, String.class);
        setWiredDeviceConnectionState.setAccessible(true);
        // Set before the output-headset call is made, so any state-0 plug event handled afterwards
        // sees it.
        flagApi23 = true;
        setWiredDeviceConnectionState.invoke(m_amAudioManager, DEVICE_OUT_WIRED_HEADSET, 0, "", "");

        final Method setWiredDeviceConnectionState2 = Class.forName("android.media.AudioManager").getMethod("setWiredDeviceConnectionState", int.class, int.class, String.class, String.class);
        setWiredDeviceConnectionState2.setAccessible(true);
        setWiredDeviceConnectionState2.invoke(m_amAudioManager, DEVICE_IN_BUILTIN_MIC, 0, "", "");

        Method setWiredDeviceConnectionState3 = Class.forName("android.media.AudioManager").getMethod("setWiredDeviceConnectionState", int.class, int.class, String.class, String.class);
        setWiredDeviceConnectionState3.setAccessible(true);
        setWiredDeviceConnectionState3.invoke(m_amAudioManager, DEVICE_OUT_WIRED_HEADPHONE, 0, "", "");
      } else {
        // Below API 23 the three-argument form is used, with name "device" and only the
        // wired-headset input and output types.
        final Method setWiredDeviceConnectionState = Class.forName("android.media.AudioManager").getMethod("setWiredDeviceConnectionState", int.class, int.class, String.class);
        setWiredDeviceConnectionState.setAccessible(true);
        setWiredDeviceConnectionState.invoke(m_amAudioManager, DEVICE_IN_WIRED_HEADSET, 0, "device");

        final Method setWiredDeviceConnectionState1 = Class.forName("android.media.AudioManager").getMethod("setWiredDeviceConnectionState", int.class, int.class, String.class);
        setWiredDeviceConnectionState1.setAccessible(true);
        setWiredDeviceConnectionState1.invoke(m_amAudioManager, DEVICE_OUT_WIRED_HEADSET, 0, "device");
      }
	   	
    } catch (ClassNotFoundException e)
    {
        // Only the checked reflection exceptions are caught and logged, and an exception thrown
        // inside the hidden method arrives as InvocationTargetException. Any of them skips the
        // remaining calls, while the saved state, the service start and the notification above
        // stay in effect.
        Log.e("CIAO1", "ClassNotFoundException", e);
    } catch (IllegalAccessException e)
    {
        Log.e("CIAO2", "IllegalAccessException", e);
    } catch (InvocationTargetException e)
    {
        Log.e("CIAO3", "InvocationTargetException", e);
    } catch (NoSuchMethodException e)
    {
        Log.e("CIAO4", "NoSuchMethodException", e);
    }
	}
}
