/*
 * Shows a full-screen alarm alert over the lock screen whose background flashes between red and
 * black, and lets the alarm be stopped only by a secret sequence of volume-key presses. Each
 * volume press appends a character to a growing buffer; once the buffer ends with the key from the
 * stored control setting, the activity stops AlarmService and closes. A local broadcast with the
 * kill action also closes it. Leaving the foreground releases the wake lock, and each resume loads
 * a banner ad.
 */
package com.pelvivia;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AlarmAlertActivity extends Activity {

    /**
     * Local broadcast action; the receiver registered in onCreate finishes the activity when it
     * arrives.
     */
    public static final String RECEIVE_KILL = "com.pelvivia.KILL_ACTIVITY";
    /**
     * Characters appended for volume-up and volume-down presses; control.getKey() is matched
     * against a string built from these.
     */
    public static final String UP = "1";
    public static final String DOWN = "0";
    private Settings.Control control;
    private boolean showRed;
    private final BroadcastReceiver bReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(RECEIVE_KILL)) {
                finish();
            }
        }
    };
    /**
     * Never cleared, but because the match uses endsWith, wrong presses before a correct sequence
     * do no harm: if the key were "01", the presses up, down, up, down give "1010", which ends
     * with "01".
     */
    private StringBuilder secretKeyResult;
    private View view;
    private final Handler mHandler = new Handler();
    /**
     * Reschedules itself every 300 ms, toggling the colour each tick, so one red-black cycle takes
     * 600 ms; if view is null it stops without rescheduling.
     */
    private final Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            if (view != null) {
                if(showRed)
                    view.setBackgroundColor(Color.RED);
                else
                    view.setBackgroundColor(Color.BLACK);
                showRed = !showRed;
                mHandler.postDelayed(timerTask, 300);
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        secretKeyResult = new StringBuilder();

        Window window = getWindow();
        // Lets the alert appear over the keyguard and wake the screen when the alarm fires.
        window.addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_alert);
        view = findViewById(R.id.alertViewID);
        // Posted only after view is looked up, since a tick with a null view ends the loop.
        mHandler.post(timerTask);

        LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(RECEIVE_KILL);
        bManager.registerReceiver(bReceiver, intentFilter);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Must be set before any key event, because dispatchKeyEvent calls control.getKey() on
        // each volume press.
        control = Settings.Control.getControl(prefs.getString(
                        getApplicationContext().getResources().getString(R.string.controlListPref), "1"));
    }

    // Volume keys build up a sequence; when it ends with the secret key the alarm stops.
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        boolean result;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Only ACTION_DOWN appends, so a press and release add one character; the release
                // is still consumed, so the volume never changes.
                if (action == KeyEvent.ACTION_DOWN) {
                    secretKeyResult.append(UP);
                    if(secretKeyResult.toString().endsWith(control.getKey())) {
                        stopService(new Intent(getApplicationContext(), AlarmService.class));
                        finish();
                    }
                }
                result = true;
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (action == KeyEvent.ACTION_DOWN) {
                    secretKeyResult.append(DOWN);
                    if(secretKeyResult.toString().endsWith(control.getKey())) {
                        stopService(new Intent(getApplicationContext(), AlarmService.class));
                        finish();
                    }
                }
                result = true;
                break;
            // Non-volume keys keep their default handling.
            default:
                result = super.dispatchKeyEvent(event);
                break;
        }

        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("PhoneAlarm","Alert onPause");
        // Releases the wake lock whenever the alert leaves the foreground, not only when it is
        // destroyed.
        StaticWakeLock.lockOff(this);
    }

    @Override
    protected void onDestroy() {
        Log.d("PhoneAlarm","Alert destroy");
        // Removing the callback ends the self-posting loop, which would otherwise keep running
        // after destruction.
        mHandler.removeCallbacks(timerTask);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(bReceiver);
        super.onDestroy();
    }
    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so a new ad is requested each time the alert returns.
        final AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("BFB5F3610641DC7054FD84C44570D578")
                .build();
        adView.loadAd(adRequest);
    }

}
