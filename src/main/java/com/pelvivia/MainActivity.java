package com.pelvivia;

import android.content.Intent;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.SwitchPreference;

/**
 * The launcher: the settings screen, whose switch arms and disarms the alarm.
 */
public class MainActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);

		findPreference(getString(R.string.switchPref)).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				Intent intent = new Intent(getApplicationContext(), AlarmService.class);
				if ((Boolean) newValue) {
					startService(intent);
				} else {
					stopService(intent);
				}
				return true;
			}
		});

		// AlarmService reads this one with getFloat, so it is stored here as a float.
		final String customKey = getString(R.string.customSensitivityPref);
		EditTextPreference custom = (EditTextPreference) findPreference(customKey);
		String value = String.valueOf(getPreferenceManager().getSharedPreferences().getFloat(customKey, 1.09f));
		custom.setText(value);
		custom.setSummary(value);
		custom.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				try {
					float sensitivity = Float.parseFloat((String) newValue);
					getPreferenceManager().getSharedPreferences().edit().putFloat(customKey, sensitivity).commit();
					preference.setSummary(String.valueOf(sensitivity));
					return true;
				} catch (NumberFormatException e) {
					return false;
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The service clears the preference when it stops, and the widget arms without this screen.
		((SwitchPreference) findPreference(getString(R.string.switchPref))).setChecked(AlarmService.isAlarmServiceActive);
	}
}
