package com.pelvivia;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.preference.PreferenceManager;

/**
 * The user's settings, read from the default SharedPreferences under the keys kept as string
 * resources. List preferences store strings, which are turned here into the types the callers use.
 * The defaults match those of res/xml/preferences.xml.
 */
public class Settings {

	/**
	 * Thresholds on the squared acceleration ratio that AlarmService compares, 1.0 at rest. A
	 * more sensitive preset has a lower threshold. CUSTOM means the stored float.
	 */
	public enum Sensativity {
		HIGH(1.05f), MEDIUM(1.2f), LOW(1.5f), CUSTOM(1.09f);

		private final float low;

		Sensativity(float low) {
			this.low = low;
		}

		public float getLow() {
			return low;
		}
	}

	/**
	 * The secret key of each list id, made of AlarmAlertActivity.UP and DOWN.
	 */
	public enum Control {
		ONE("1", "1100"), TWO("2", "0011"), THREE("3", "1010"), FOUR("4", "0101");

		private final String id;
		private final String key;

		Control(String id, String key) {
			this.id = id;
			this.key = key;
		}

		/** The control of that list id; the default "1" for an unknown one. */
		public static Control getControl(String id) {
			for (Control control : values()) {
				if (control.id.equals(id)) {
					return control;
				}
			}
			return ONE;
		}

		public String getKey() {
			return key;
		}
	}

	public enum Camera {
		BACK(android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK),
		FRONT(android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT);

		public final int id;

		Camera(int id) {
			this.id = id;
		}
	}

	/** The recording's rotation in degrees. */
	public enum Orientation {
		ROTATION_0(0), ROTATION_90(90), ROTATION_180(180), ROTATION_270(270);

		public final int id;

		Orientation(int id) {
			this.id = id;
		}
	}

	private final Context context;
	private final SharedPreferences prefs;

	public Settings(Context context) {
		this.context = context;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	private String getString(int key, String defaultValue) {
		return prefs.getString(context.getString(key), defaultValue);
	}

	private boolean getBoolean(int key) {
		return prefs.getBoolean(context.getString(key), false);
	}

	public Sensativity getSensitivity() {
		return Sensativity.valueOf(getString(R.string.sensitivityPref, "MEDIUM"));
	}

	/** A URI string; the phone's default alarm sound when none is chosen. */
	public String getSound() {
		return getString(R.string.soundPref, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString());
	}

	public boolean isReplay() {
		return getBoolean(R.string.replayPref);
	}

	/** From 0 to 1. */
	public float getVolume() {
		return Float.parseFloat(getString(R.string.volumePref, "1.0"));
	}

	public boolean isVibrate() {
		return getBoolean(R.string.vibratePref);
	}

	public boolean isLedIndicator() {
		return getBoolean(R.string.ledIndicatorPref);
	}

	/** Seconds. */
	public int getCountdown() {
		return Integer.parseInt(getString(R.string.countdownPref, "5"));
	}

	/** Seconds. */
	public int getTimeOfDiasarm() {
		return Integer.parseInt(getString(R.string.timeOfDisarmPref, "5"));
	}

	public boolean isSoundOfStart() {
		return getBoolean(R.string.soundOfStartPref);
	}

	public boolean isCaptureVideo() {
		return getBoolean(R.string.captureVideoPref);
	}

	public Camera getCamera() {
		return Camera.valueOf(getString(R.string.cameraPref, "BACK"));
	}

	public Orientation getOrientation() {
		return Orientation.valueOf(getString(R.string.orientationPref, "ROTATION_90"));
	}

	/** Milliseconds, as MediaRecorder takes them. */
	public int getMaxDuration() {
		return Integer.parseInt(getString(R.string.maxDurationPref, "60000"));
	}
}
