package com.pelvivia;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.net.Uri;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    private final Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
    private ServiceController<AlarmService> controller;
    private AlarmService service;

    @Before
    public void setUp() {
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // The phone's default alarm sound, which the service plays when none is chosen.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(new Settings(app).getSound())),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    @After
    public void tearDown() {
        if (AlarmService.isAlarmServiceActive) {
            controller.destroy();
        }
        StaticWakeLock.lockOff(app);
    }

    private void set(int key, Object value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(app).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(app.getString(key), (Boolean) value).commit();
        } else {
            editor.putString(app.getString(key), (String) value).commit();
        }
    }

    private void idle(int millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the service and lets the countdown, of the default 5 s, run out. */
    private void arm() {
        controller = Robolectric.buildService(AlarmService.class).create().startCommand(0, 1);
        service = controller.get();
        idle(5000);
    }

    private void move(float x, float y, float z) {
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {x, y, z}).build());
    }

    private MediaPlayer player() {
        return ReflectionHelpers.getField(service, "mediaPlayer");
    }

    /** Moves past the default threshold and opens the alert screen that the service asks for. */
    private ActivityController<AlarmAlertActivity> alarm() {
        move(3, 3, 10);
        return Robolectric.buildActivity(AlarmAlertActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    @Test
    public void armsAfterTheCountdown() {
        set(R.string.soundOfStartPref, true);
        set(R.string.ledIndicatorPref, true);
        controller = Robolectric.buildService(AlarmService.class).create().startCommand(0, 1);
        service = controller.get();
        SoundPool soundPool = ReflectionHelpers.getField(service, "soundPool");
        shadowOf(soundPool).notifyResourceLoaded(R.raw.armed, true);
        idle(1000);
        assertEquals("4s", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(service).getLastForegroundNotification());

        idle(4000);
        assertTrue(shadowOf(soundPool).wasResourcePlayed(R.raw.armed));
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("ARMED", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(Color.RED, notification.ledARGB);
        assertTrue(shadowOf(sensorManager).hasListener(service));
    }

    @Test
    public void movementOpensTheAlertThenSoundsAfterTheDisarmTime() {
        set(R.string.replayPref, true);
        set(R.string.volumePref, "0.5");
        set(R.string.vibratePref, true);
        arm();
        move(0, 0, 9.81f);
        assertNull(shadowOf(app).getNextStartedActivity());

        move(3, 3, 10);
        assertEquals(AlarmAlertActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(shadowOf(sensorManager).hasListener(service));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertFalse(player().isPlaying());

        idle(5000);
        assertTrue(player().isPlaying());
        assertTrue(player().isLooping());
        assertEquals(0.5f, shadowOf(player()).getLeftVolume(), 0);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void customSensitivityIsTheStoredFloat() {
        set(R.string.sensitivityPref, "CUSTOM");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putFloat(app.getString(R.string.customSensitivityPref), 4f).commit();
        arm();
        move(3, 3, 10);
        assertNull(shadowOf(app).getNextStartedActivity());
        move(20, 10, 10);
        assertNotNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void capturedVideoRecordsUntilTheServiceStops() {
        set(R.string.captureVideoPref, true);
        set(R.string.cameraPref, "FRONT");
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, front);
        arm();
        move(3, 3, 10);
        idle(5000);

        Intent video = shadowOf(app).getNextStartedService();
        ServiceController<VideoRecorder> recorder = Robolectric.buildService(VideoRecorder.class, video).create().startCommand(0, 1);
        ShadowMediaRecorder mediaRecorder = shadowOf((MediaRecorder) ReflectionHelpers.getField(recorder.get(), "mediaRecorder"));
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, mediaRecorder.getState());
        assertEquals(60000, mediaRecorder.getMaxDuration());
        assertTrue(mediaRecorder.getOutputPath().endsWith(".mp4"));

        controller.destroy();
        idle(100);
        assertEquals(VideoRecorder.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        recorder.destroy();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, mediaRecorder.getState());
        assertTrue(shadowOf(mediaRecorder.getCamera()).isReleased());
    }

    @Test
    public void stoppingUndoesEverything() {
        set(R.string.switchPref, true);
        set(R.string.vibratePref, true);
        arm();
        PowerManager.WakeLock partialLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(partialLock.isHeld());
        move(3, 3, 10);
        idle(5000);

        controller.destroy();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(app.getString(R.string.switchPref), true));
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(vibrator).isCancelled());
        assertFalse(shadowOf(sensorManager).hasListener(service));
        assertFalse(partialLock.isHeld());
    }

    @Test
    public void ringingCallPausesTheAlarmAndIgnoresMovement() {
        set(R.string.vibratePref, true);
        arm();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "555");
        move(3, 3, 10);
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);

        ActivityController<AlarmAlertActivity> alert = alarm();
        idle(5000);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "555");
        idle(0);
        assertFalse(player().isPlaying());
        assertTrue(shadowOf(vibrator).isCancelled());
        assertTrue(alert.get().isFinishing());

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(shadowOf(sensorManager).hasListener(service));
    }

    @Test
    public void soundEndRestartsDetectionAndClosesTheAlert() {
        set(R.string.vibratePref, true);
        arm();
        ActivityController<AlarmAlertActivity> alert = alarm();
        idle(5000);

        shadowOf(player()).invokeCompletionListener();
        idle(0);
        assertTrue(shadowOf(sensorManager).hasListener(service));
        assertTrue(alert.get().isFinishing());
        assertTrue(shadowOf(vibrator).isCancelled());
    }
}
