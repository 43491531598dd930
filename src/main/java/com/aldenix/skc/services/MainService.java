/*
 * Keeps a long-running foreground service alive that listens for headset plug broadcasts and, when
 * the service is destroyed or its task is swiped away, undoes the Smart Key audio routing and
 * schedules its own restart. onStartCommand registers a fresh MusicIntentReceiver and promotes the
 * service to the foreground. onDestroy and onTaskRemoved both unregister that receiver, broadcast
 * to RestartMainServiceBroadcastReceiver, call removeSmartKey when CondivisioneFile reports the
 * key as set, and then arm a one-second alarm through restartSelf. The plug field is the only
 * state carried between these callbacks. removeSmartKey reaches AudioManager's non-public
 * setWiredDeviceConnectionState through reflection.
 */
package com.aldenix.skc.services;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.aldenix.skc.CondivisioneFile;
import com.aldenix.skc.R;
import com.aldenix.skc.receivers.MusicIntentReceiver;
import com.aldenix.skc.receivers.RestartMainServiceBroadcastReceiver;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MainService extends Service {

	/**
	 * Device type codes handed to AudioManager's setWiredDeviceConnectionState through reflection
	 * in removeSmartKey.
	 */
	public static final int DEVICE_OUT_EARPIECE = 0x1;
	public static final int DEVICE_OUT_WIRED_HEADPHONE = 0x8;
	public static final int DEVICE_OUT_WIRED_HEADSET = 0x4;
	public static final int DEVICE_IN_COMMUNICATION = -2147483647;
	public static final int DEVICE_IN_BUILTIN_MIC = -2147483644;
	public static final int DEVICE_BIT_IN = -2147483648;
	public static final int DEVICE_IN_WIRED_HEADSET = -2147483632;
	/**
	 * Fetched again from the application context on every removeSmartKey call, so it stays null
	 * until that method first runs.
	 */
	AudioManager m_amAudioManager;
	private boolean flagApi23 = false;

	/**
	 * The receiver registered by the latest onStartCommand, kept so that the next start, onDestroy
	 * or onTaskRemoved can unregister that same instance.
	 */
	MusicIntentReceiver plug;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);

		Log.d("OnStartCommand", "Eccomi startato");

		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
		}

		// A second start command replaces the receiver, so only one stays registered.
		if(plug!=null){
			// unregisterReceiver throws IllegalArgumentException when the instance is no longer
			// registered, for example when onTaskRemoved already removed it and onDestroy runs
			// next; that case is ignored.
			try{
				unregisterReceiver(plug);
			}catch (IllegalArgumentException e){

			}
		}
		// The filter matches only ACTION_HEADSET_PLUG, so MusicIntentReceiver gets the plug and
		// unplug events of the headset jack.
		IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		plug = new MusicIntentReceiver();
		filter.setPriority(999);
		registerReceiver(plug, filter);

		// From API 26 a foreground service must show a notification on a registered channel, so
		// startMyOwnForeground builds one; older versions accept a bare Notification under id 1.
		if (Build.VERSION.SDK_INT >= 26) {
			startMyOwnForeground();
		} else {
			startForeground(1, new Notification());
		}

		// START_STICKY asks the system to recreate the service after it is killed and call
		// onStartCommand again, possibly with a null intent, which is never read here.
		return Service.START_STICKY;
	}

	/**
	 * Uses the same channel id and notification id 2 as SmartKeyService; createNotificationChannel
	 * on an existing id only updates it, so repeated starts reuse one channel.
	 */
	@TargetApi(26)
	private void startMyOwnForeground() {
		String channelName = getResources().getString(R.string.channel_name);
		NotificationChannel chan = new NotificationChannel("com.aldenix.skc", channelName, NotificationManager.IMPORTANCE_NONE);
		chan.setLightColor(Color.BLUE);
		chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		manager.createNotificationChannel(chan);

		Notification notification = new NotificationCompat.Builder(this, "com.aldenix.skc")
				.setOngoing(true)
				.setSmallIcon(R.drawable.ic_stat_name_notify)
				.setContentTitle(getResources().getString(R.string.android_8_notification_title))
				.setPriority(NotificationCompat.PRIORITY_MIN)
				.setCategory(Notification.CATEGORY_SERVICE)
				.build();
		startForeground(2, notification);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not offered: the service is driven only by start commands, and any bind
		// request fails with this exception.
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public void onCreate() {

	}


	/**
	 * Same sequence as onTaskRemoved: receiver first, then the restart broadcast, then the Smart
	 * Key routing is undone only if the saved state says it was set, and the alarm is armed in
	 * every case.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(plug!=null){
			try{
				unregisterReceiver(plug);
			}catch (IllegalArgumentException e){

			}
		}
		
		Log.d("EXIT", "ondestroy service!");
		Intent broadcastIntent = new Intent("com.aldenix.skc.RestartMainServiceBroadcastReceiver");
		broadcastIntent.setClass(this, RestartMainServiceBroadcastReceiver.class);
		this.sendBroadcast(broadcastIntent);
		CondivisioneFile condivisioneFile=new CondivisioneFile(this);
		if(condivisioneFile.getSmartKeyState())
			removeSmartKey();
		restartSelf();
	}

	/**
	 * Runs when the user removes the app's task; both this and onDestroy may run for one shutdown,
	 * and because restartSelf builds an identical PendingIntent each time, the second
	 * AlarmManager.set replaces the first alarm.
	 */
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		if(plug!=null){
			try{
				unregisterReceiver(plug);
			}catch (IllegalArgumentException e){

			}
		}

		Log.d("EXIT", "ontaskremoved service!");
		Intent broadcastIntent = new Intent("com.aldenix.skc.RestartMainServiceBroadcastReceiver");
		broadcastIntent.setClass(this, RestartMainServiceBroadcastReceiver.class);
		this.sendBroadcast(broadcastIntent);
		CondivisioneFile condivisioneFile=new CondivisioneFile(this);
		if(condivisioneFile.getSmartKeyState())
			removeSmartKey();
		restartSelf();
		super.onTaskRemoved(rootIntent);
	}

	// Removes the Smart Key: disconnects the wired headset input and restores the built-in microphone.
	private void removeSmartKey(){
		m_amAudioManager = (AudioManager) getApplicationContext().getSystemService(getApplicationContext().AUDIO_SERVICE);
		try{

			// API 23 and newer take (type, state, address, name); older versions take (type,
			// state, name), hence the two reflective branches.
			if(Build.VERSION.SDK_INT >= 23){
				//setWiredDeviceConnectionState(int type, int state, String address, String name)
				Method aMethod0 = Class.forName("android.media.AudioManager").getMethod("setWiredDeviceConnectionState", int.class, int.class, String.class,String.class );
				aMethod0.setAccessible(true);

				// State 0 reports the wired headset input as disconnected, with an empty address
				// and name.
				aMethod0.invoke(m_amAudioManager, DEVICE_IN_WIRED_HEADSET, 0, "","");


				Method aMethod03 = Class.forName("android.media.AudioManager").getMethod("setWiredDeviceConnectionState", int.class, int.class, String.class,String.class );
				aMethod03.setAccessible(true);
				flagApi23=true;
				// State 1 reports the wired headset output as connected, and the next call marks
				// the built-in mic available, so audio input returns to the phone microphone.
				aMethod03.invoke(m_amAudioManager, DEVICE_OUT_WIRED_HEADSET, 1, "","");

				Method aMethod04 = Class.forName("android.media.AudioManager").getMethod("setWiredDeviceConnectionState", int.class, int.class, String.class,String.class );
				aMethod04.setAccessible(true);

				aMethod04.invoke(m_amAudioManager, DEVICE_IN_BUILTIN_MIC, 1, "","");
			}
			else{

				{
					Method aMethod1 = Class.forName("android.media.AudioManager").getMethod("setWiredDeviceConnectionState", int.class, int.class, String.class);
					aMethod1.setAccessible(true);
					// The pre-23 path performs only the first two steps, passing "device" as the
					// name; the built-in mic is not touched.
					aMethod1.invoke(m_amAudioManager, DEVICE_IN_WIRED_HEADSET, 0, "device");
					Method aMethod3 = Class.forName("android.media.AudioManager").getMethod("setWiredDeviceConnectionState", int.class, int.class, String.class);
					aMethod3.setAccessible(true);
					aMethod3.invoke(m_amAudioManager, DEVICE_OUT_WIRED_HEADSET, 1, "device");

				}
			}


		}catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	// Starts this service again a second later through AlarmManager.
	private void restartSelf() {
		Intent intent = new Intent(getApplicationContext(), MainService.class);
		PendingIntent pendingIntent;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// getForegroundService is needed from API 26, where a plain background service start
			// is refused; the service then calls startForeground in onStartCommand.
			pendingIntent = PendingIntent.getForegroundService(this, 1, intent, PendingIntent.FLAG_ONE_SHOT);
		} else {
			pendingIntent = PendingIntent.getService(this, 1, intent, PendingIntent.FLAG_ONE_SHOT);
		}
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP fires even while the device sleeps; the delay is one second from the current
		// wall-clock time.
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000, pendingIntent);
	}

}
