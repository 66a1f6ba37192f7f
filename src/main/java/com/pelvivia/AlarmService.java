/*
 * Keeps the phone armed as a motion alarm. onCreate loads the armed chime, the detection threshold
 * and the alarm player, and starts the widget arming animation. onStartCommand runs an arming
 * countdown, then goes foreground and registers the accelerometer, and onSensorChanged fires when
 * movement crosses the threshold. A detection unregisters the sensor, opens AlarmAlertActivity and
 * starts a disarm countdown; when it ends, the alarm plays, video capture starts if enabled and
 * the phone vibrates, and when playback completes sensing resumes. Incoming calls suspend
 * detection through the shared disableAlarm flag, and onDestroy releases everything, clears the
 * arm preference and plays the widget animation in reverse.
 */
package com.pelvivia;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.pelvivia.widget.AlarmWidgetProvider;

import java.io.IOException;

public class AlarmService extends Service implements SensorEventListener {	 
	/**
	 * Set in onCreate and cleared in onDestroy, so it tracks whether a service instance exists.
	 */
	public static boolean isAlarmServiceActive = false;
	/**
	 * True from a detection in onSensorChanged until playback completes or the service is
	 * destroyed.
	 */
	public static boolean isAlarmActive = false;
	
	private SensorManager mSensorManager;
	private Sensor mAccelerometer;
	private Settings settings;
	protected boolean loaded;
	private CountDownTimer disarmCountDown;
	private SoundPool soundPool;
	private Vibrator vibrator;
	private CountDownTimer countDown;
	private MediaPlayer mediaPlayer;
	/**
	 * Detection threshold, compared with the gravity-normalised squared magnitude in
	 * onSensorChanged, where a device at rest scores about 1.0.
	 */
	private float setsitivity;
	private int soundID;
	private TelephonyManager telephonyManager;
	private PhoneStateListener phoneStateListener;
	/**
	 * Raised while the phone rings so onSensorChanged ignores readings; it is cleared only when
	 * the call state returns to idle.
	 */
	private boolean disableAlarm = false;
	private VideoRecorder recorder;
	private NotificationManager notificationManager;
	private static final int LED_NOTIFICATION_ID = 0;
	/**
	 * Frame counters for the two widget animations; each tick reads its counter and then
	 * increments it, and nothing resets them.
	 */
	private int currentFrameActivate;
	private int currentFrameDeactivate;
	private CountDownTimer activateWidgetTimer;
	private CountDownTimer deactivateWidgetTimer;

	@Override
	public void onCreate() {
	
		super.onCreate();
		
		isAlarmServiceActive = true;		
		// Paired with partialLockOff at the end of onDestroy.
		StaticWakeLock.partialLockOn(this);
		updateWidget();

		Log.d("PhoneAlarm", "AlarmServiceOnCreate");
		mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
		mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		
		// One stream is enough since only the armed chime is played through the pool.
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 100);
		// Loading is asynchronous, so the arming countdown's onFinish plays the sound only once
		// this listener has set loaded.
		soundID = soundPool.load(this, R.raw.armed,1);
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {			
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
					loaded = true;				
			}
		});
		
		settings = new Settings(getApplicationContext());
		
		// CUSTOM reads a user-entered float with default 1.09; any other level uses its lower
		// bound, and a missing setting falls back to MEDIUM.
		Settings.Sensativity sensitivity = settings.getSensitivity();
		if(sensitivity != null && Settings.Sensativity.CUSTOM.equals(sensitivity)){
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences (getApplicationContext());
			setsitivity = prefs.getFloat(getApplicationContext().getResources().getString(R.string.customSensitivityPref), 1.09f);
		}else {
			setsitivity = (sensitivity != null ? sensitivity : Settings.Sensativity.MEDIUM).getLow();
		}

		mediaPlayer = new MediaPlayer();
		try {
			// Completion is only reported when playback is not looping, so with replay on this
			// re-arming path is not reached.
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {				
				@Override
				public void onCompletion(MediaPlayer mp) {
					Log.d("AlarmService", "MediaPalyer: onCompletion");
					// Re-registering re-arms detection, which onSensorChanged switched off when it
					// fired.
					if(mSensorManager != null){
						//start sensor detection
						mSensorManager.registerListener(AlarmService.this, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
						
						//the alarm sound has ended, tell the alert screen to close
						 Intent intent = new Intent(AlarmAlertActivity.RECEIVE_KILL);
						 LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
						 
						 isAlarmActive = false;
					}
					
					if(vibrator != null){
						vibrator.cancel();
					}
					
					if(recorder != null){
						recorder.stopRecording();
					}
					// Asks the recorder service to stop whether or not capture was started.
					stopService(new Intent(getApplicationContext(), VideoRecorder.class));
				}
			});
			mediaPlayer.setDataSource(getApplicationContext(), Uri.parse(settings.getSound()));
			mediaPlayer.setLooping(settings.isReplay());
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
			mediaPlayer.setVolume(settings.getVolume(), settings.getVolume());
			// Prepared synchronously here so mediaPlayer.start in the disarm countdown can play at
			// once; any exception from these steps is only logged.
			mediaPlayer.prepare();
		} catch (IllegalArgumentException e) {
			Log.e("PhoneAlarm", "Error while prepering the media palyer", e); 
		} catch (SecurityException e) {
			Log.e("PhoneAlarm", "Error while prepering the media palyer", e); 
		} catch (IllegalStateException e) {
			Log.e("PhoneAlarm", "Error while prepering the media palyer", e);
		} catch (IOException e) {
			Log.e("PhoneAlarm", "Error while prepering the media palyer", e);
		}
		
		// vibrator and notificationManager stay null when their option is off, and every later use
		// checks for null first.
		if(settings.isVibrate()){
			vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		}
		
		if(settings.isLedIndicator()){
			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		}

		Log.d("PhoneAlarm", "AlarmServiceOnCreate DONE!!!");
	}

	/**
	 * Animates the widget into the armed look: a 300 ms timer ticking every 50 ms shows drawables
	 * 4 down to 0, one per tick, and onFinish sets the armed icon. Both paths wire a tap to a
	 * DISABLE_ALARM broadcast to AlarmWidgetProvider that carries all widget ids.
	 */
	private void updateWidget() {
		activateWidgetTimer = new CountDownTimer(300, 50) {		     

		     public void onFinish() {
		    	 Log.d(AlarmService.class.getName(), "onFinish active.");
		    	 AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
	    		 ComponentName cn = new ComponentName(AlarmService.this, AlarmWidgetProvider.class);  
	    		 int[] appWidgetIds = appWidgetManager.getAppWidgetIds(cn);
	    		 // Nothing is updated when no widget is placed.
	    		 if(appWidgetIds.length > 0){
		    		 for (int appWidgetId : appWidgetIds) {		    			
		    			 RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.widget);
		    			 remoteViews.setImageViewResource(R.id.imageWidget, R.drawable.ic_launcher_phone_alrm);
						 
		    			 Intent intent = new Intent(AlarmService.this, AlarmWidgetProvider.class);
		    		     intent.setAction(AlarmWidgetProvider.DISABLE_ALARM);
		    		     intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
		    		     // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and
		    		     // refreshes its extras with the current id list.
		    		     PendingIntent pendingIntent = PendingIntent.getBroadcast(AlarmService.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		    		     
		    		     remoteViews.setOnClickPendingIntent(R.id.imageWidget, pendingIntent);
			    		 appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
		    		 }
	    		 }
		     }

			@Override
			public void onTick(long millisUntilFinished) {
				Log.d(AlarmService.class.getName(), "onTick: " + millisUntilFinished);
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
	    		 ComponentName cn = new ComponentName(AlarmService.this, AlarmWidgetProvider.class);  
	    		 int[] appWidgetIds = appWidgetManager.getAppWidgetIds(cn);
	    		 if(appWidgetIds.length > 0){
	    			 for (int appWidgetId : appWidgetIds) {
						 RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.widget);
						 
						 Log.d("AlarmService", "currentFrameActivate: " + currentFrameActivate);
						 switch (currentFrameActivate) {
							case 0:
								 remoteViews.setImageViewResource(R.id.imageWidget, R.drawable.ic_launcher_phone_alarm_4);
								break;
							case 1:
								remoteViews.setImageViewResource(R.id.imageWidget, R.drawable.ic_launcher_phone_alarm_3);
								break;
							case 2:
								remoteViews.setImageViewResource(R.id.imageWidget, R.drawable.ic_launcher_phone_alarm_2);
								break;
							case 3:
								remoteViews.setImageViewResource(R.id.imageWidget, R.drawable.ic_launcher_phone_alarm_1);
								break;
							case 4:
								remoteViews.setImageViewResource(R.id.imageWidget, R.drawable.ic_launcher_phone_alarm_0);
								break;
	
							// Ticks from frame 5 onward set no image on the fresh RemoteViews.
							default:
								break;
						}
						 
						Intent intent = new Intent(AlarmService.this, AlarmWidgetProvider.class);
			    		intent.setAction(AlarmWidgetProvider.DISABLE_ALARM);
			    		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
			    		PendingIntent pendingIntent = PendingIntent.getBroadcast(AlarmService.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
						 
			    		remoteViews.setOnClickPendingIntent(R.id.imageWidget, pendingIntent); 
			    		appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
		    			 
		    		 }
	    		 }
	    		 currentFrameActivate++;		
			}
		  };
			
		  activateWidgetTimer.start();
	}
	
	@Override
	public void onDestroy() {
		Log.d("PhoneAlarm", "AlarmServiceOnDestroy DONE");		
		super.onDestroy();
		isAlarmServiceActive = false;
		isAlarmActive = false;
		
		if(notificationManager != null)
			notificationManager.cancel(LED_NOTIFICATION_ID);
		
		
		if(mSensorManager != null)
			mSensorManager.unregisterListener(this);

		if(mediaPlayer != null){
			mediaPlayer.release();
			mediaPlayer =null;
		}
		
		if(soundPool != null)
			soundPool.release();
		
		if(countDown != null)
			countDown.cancel();
		
		if(disarmCountDown != null)		
			disarmCountDown.cancel();
		
		if(vibrator != null)
			vibrator.cancel();
		
		// Stops call-state callbacks so a later idle state cannot re-register the sensor for a
		// destroyed service.
		if(telephonyManager != null && phoneStateListener != null)
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		
		// Writes the arm switch back to false with a synchronous commit, so the read logged just
		// below already sees false.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(getApplicationContext().getResources().getString(R.string.switchPref), false);
		editor.commit();
		boolean armValue = prefs.getBoolean(getApplicationContext().getResources().getString(R.string.switchPref), false);
    	Log.d("PhoneAlarm", "=========" + armValue);		
		stopForeground(true);
		Log.d("PhoneAlarm", "AlarmServiceOnDestroy DONE");
		// Stops the arming animation if it is still running, so its frames cannot interleave with
		// the reverse animation.
		if(activateWidgetTimer != null)
			activateWidgetTimer.cancel();
		
		// Reverse animation: drawables 0 up to 4, then onFinish shows the disabled icon, whose tap
		// starts AlarmService again through PendingIntent.getService.
		deactivateWidgetTimer = new CountDownTimer(300, 50) {		     

			public void onFinish() {
				Log.d(AlarmService.class.getName(), "onFinish deactive.");
		    	 AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
	    		 ComponentName cn = new ComponentName(AlarmService.this, AlarmWidgetProvider.class);  
	    		 int[] appWidgetIds = appWidgetManager.getAppWidgetIds(cn);
	    		 if(appWidgetIds.length > 0){
		    		 for (int appWidgetId : appWidgetIds) {
		    			 Intent intent = new Intent(getApplicationContext(), AlarmService.class);
		    			 intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
		    	 		 PendingIntent pending = PendingIntent.getService(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		    			 RemoteViews updateViews = new RemoteViews(getPackageName(), R.layout.widget);
						 updateViews.setImageViewResource(R.id.imageWidget, R.drawable.ic_launcher_phone_alrm_disabled);
						 updateViews.setOnClickPendingIntent(R.id.imageWidget, pending);
						 
						 appWidgetManager.updateAppWidget(appWidgetId, updateViews);	
		    		 }
	    		 }
			}

			@Override
			public void onTick(long millisUntilFinished) {
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
	    		 ComponentName cn = new ComponentName(AlarmService.this, AlarmWidgetProvider.class);  
	    		 int[] appWidgetIds = appWidgetManager.getAppWidgetIds(cn);
	    		 if(appWidgetIds.length > 0){
	    			 for (int appWidgetId : appWidgetIds) {		    			 
		    			 Intent intent = new Intent(getApplicationContext(), AlarmService.class);
		    			 intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
		    	 		 PendingIntent pending = PendingIntent.getService(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);		
						 RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.widget);
						 Log.d("AlarmService", "currentFrameDeactivate: " + currentFrameDeactivate + ", ms " + millisUntilFinished);
						 switch (currentFrameDeactivate) {							
							case 0:
								 remoteViews.setImageViewResource(R.id.imageWidget, R.drawable.ic_launcher_phone_alarm_0);
								break;
							case 1:
								remoteViews.setImageViewResource(R.id.imageWidget, R.drawable.ic_launcher_phone_alarm_1);
								break;
							case 2:
								remoteViews.setImageViewResource(R.id.imageWidget, R.drawable.ic_launcher_phone_alarm_2);
								break;
							case 3:
								remoteViews.setImageViewResource(R.id.imageWidget, R.drawable.ic_launcher_phone_alarm_3);
								break;
							case 4:
								remoteViews.setImageViewResource(R.id.imageWidget, R.drawable.ic_launcher_phone_alarm_4);
								break;
	
							default:
								break;
						}
						 
						remoteViews.setOnClickPendingIntent(R.id.imageWidget, pending);
						appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
		    		 }
	    		 }
				currentFrameDeactivate++;	
				
				// The stop request for the recorder service is sent on every tick, not just once.
				stopService(new Intent(getApplicationContext(), VideoRecorder.class));
			}
		   };
		   deactivateWidgetTimer.start(); 
		   
		   if(recorder != null)
			   recorder.stopRecording();
		                   
		StaticWakeLock.partialLockOff(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("PhoneAlarm", "AlarmServiceOnStartCommand");

		// The arming delay in seconds becomes milliseconds with one tick per second; each tick
		// shows the whole seconds left, e.g. 4950 ms remaining shows 4s because of integer
		// division.
		countDown = new CountDownTimer(settings.getCountdown() * 1000, 1000) {			
			@Override
            public void onTick(long millisUntilFinished) {
            	final Toast toast = Toast.makeText(getApplicationContext(), millisUntilFinished / 1000 + "s", Toast.LENGTH_SHORT);
				toast.show();
				 
				 // Cancelling after one second lets each tick's toast appear instead of waiting
				 // behind the previous LENGTH_SHORT toast.
				 final Handler handler = new Handler();
				 handler.postDelayed(new Runnable() {
				    @Override
				    public void run() {
				    	toast.cancel(); 
				    }
				 }, 1000);
            }
            
            @Override
            public void onFinish() {
            	Log.d("phoneAlram", "COUNTDOWN START onFINISH");
            	// Not waited for: a sound that is still loading, or failed to, is skipped
            	if(settings.isSoundOfStart() && loaded){
            		soundPool.play(soundID, settings.getVolume(), settings.getVolume(), 1, 0, 1f);
            	}
            	// Only after the delay does the service go foreground with the ARMED notification
            	// and start reading the accelerometer.
            	startForeground();
				mSensorManager.registerListener(AlarmService.this, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
				Log.d("phoneAlram", "onFINISH DONE");
            }
		}.start();

		Log.d("PhoneAlarm", settings.toString());
		
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);	
		
		// Ringing suspends detection and pauses a sounding alarm; idle lifts the suspension.
		// Off-hook is not matched, so during a call the flag stays raised until idle.
		phoneStateListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				switch(state) {
		         	 case TelephonyManager.CALL_STATE_IDLE:
		         		 Log.d(getClass().getSimpleName(), "Call State Idle");

		         		 try{
		         			 // Only a preceding ring leads to re-registration here.
		         			 if(disableAlarm) {
			         			disableAlarm = false;
			         			 mSensorManager.registerListener(AlarmService.this, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
			         		 } 
		         		 }catch(IllegalStateException e) {
		         			 
		         		 }
		             break;
		         	 case TelephonyManager.CALL_STATE_RINGING:
		        		 Log.d(getClass().getSimpleName(), "Incoming call: "+ incomingNumber);
		        		 
		        		 try{
		        			 disableAlarm = true;
			        		 // Only a playing alarm is paused; detection stays off through
			        		 // disableAlarm either way.
			        		 if(mediaPlayer != null && mediaPlayer.isPlaying()){	
			        			 mediaPlayer.pause();
			        			 if(vibrator != null){
										vibrator.cancel();
								 }			        			 
			        			 
			        			 //the alarm is paused, tell the alert screen to close
								 Intent intent = new Intent(AlarmAlertActivity.RECEIVE_KILL);
								 LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
			        		 }
		        		 }catch(IllegalStateException e) {
		         			 
		         		 }
		             break;
				}
			super.onCallStateChanged(state, incomingNumber);
			}
		};
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		Log.d("PhoneAlarm", "AlarmServiceOnStartCommand DONE");
		// START_STICKY asks the system to recreate the service after it is killed, which calls
		// onStartCommand again.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.d("PhoneAlarm", "AlarmServiceOnBind");
		// Returning null means the service cannot be bound; it is driven by start and stop only.
		return null;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Readings are dropped while the phone listener holds the flag raised.
		if(!disableAlarm){
			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];
			
			// squared magnitude relative to squared standard gravity
			double accelation = (x * x + y * y + z * z) / 96.17039f;
			// Example: at rest, 9.81 m/s² on one axis gives 96.24 / 96.17 ≈ 1.0, below the default
			// 1.09, whereas a total of 10.3 m/s² gives 106.09 / 96.17 ≈ 1.10 and fires.
			if (accelation >= setsitivity) {
				// Unregistering first makes one detection start exactly one alert; playback
				// completion registers again.
				mSensorManager.unregisterListener(AlarmService.this);
				
				StaticWakeLock.lockOn(getApplicationContext());
				isAlarmActive = true;
				// NEW_TASK is needed to start an activity from a service context; NO_HISTORY and
				// EXCLUDE_FROM_RECENTS keep the alert screen out of the back stack and recents
				// list.
				final Intent myIntent = new Intent(getApplicationContext(), AlarmAlertActivity.class);
				myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				myIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				myIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);				
				startActivity(myIntent);
				
				
				// Disarm grace period in seconds; onDestroy cancels this timer, so stopping the
				// service before it ends keeps the alarm silent.
				disarmCountDown  = new CountDownTimer(settings.getTimeOfDiasarm() * 1000, 1000) {		             
		            public void onTick(long millisUntilFinished) {
		            	final Toast toast = Toast.makeText(getApplicationContext(), millisUntilFinished / 1000 + "s", Toast.LENGTH_SHORT);
		    			toast.show();
		    			 
		    			 final Handler handler = new Handler();
		    			 handler.postDelayed(new Runnable() {
		    			    @Override
		    			    public void run() {
		    			    	toast.cancel(); 
		    			    }
		    			 }, 1000);
		            }
		            
		            @Override
		            public void onFinish() {
		            	 if(mediaPlayer != null){
		            		 mediaPlayer.start();
		            		 
		            		 // Video capture starts only together with playback, passing camera
		            		 // facing, orientation and maximum duration as extras.
		            		 if(settings.isCaptureVideo()){
		            			 Intent intent = new Intent(getApplicationContext(), VideoRecorder.class);
		            			 intent.putExtra("camera-facing", settings.getCamera().id);
		            			 intent.putExtra("camera-orientation", settings.getOrientation().id);
		            			 intent.putExtra("max-duration", settings.getMaxDuration());
		            			 startService(intent);
		            		 }
		            	 }

		            	 // Vibration runs whenever the vibrate option was on, even if mediaPlayer
		            	 // is null.
		            	 vibrate();
		            }
				}.start();
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}	
	
	 /**
	  * Builds the persistent ARMED notification and starts foreground under id 7777; with the LED
	  * option it blinks red 500 ms on and 500 ms off, and tapping it opens MainActivity.
	  */
	 private void startForeground() {
		 Notification note=new Notification(R.drawable.ic_launcher_phone_alrm, getResources().getString(R.string.app_name), System.currentTimeMillis());		 
		if(settings.isLedIndicator()){
			note.ledARGB = Color.RED;
			// Assigning replaces any existing flags; FLAG_NO_CLEAR is OR-ed in below, so both end
			// up set.
			note.flags = Notification.FLAG_SHOW_LIGHTS;
			note.ledOnMS=500;
			note.ledOffMS=500;
		}
		 
		 Intent i=new Intent(this, MainActivity.class);
		 // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward instead of stacking a
		 // new copy.
		 i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
			 
		 PendingIntent pi=PendingIntent.getActivity(this, 0, i, 0);
		 note.setLatestEventInfo(this, getResources().getString(R.string.app_name), "ARMED", pi);
		 note.flags |= Notification.FLAG_NO_CLEAR;
		 startForeground(7777, note);
	 }
	 
	 private void vibrate() {
		if(vibrator != null){
			// Off 0 ms, on 500 ms, off 500 ms; repeat index 0 loops the pattern until cancel is
			// called.
			long[] pattern = {0, 500, 500};
			vibrator.vibrate(pattern, 0);
		}	
	 }	 
}
