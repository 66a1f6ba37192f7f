/*
 * Checks, under Robolectric, what Settings returns for an application with no stored values, and
 * that each control value in the resources maps to a Control whose key matches its entry. Entries
 * and values are paired by index.
 */
package com.pelvivia;

import android.app.Application;
import android.hardware.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void missingValuesGiveDefaultsThatArm() {
        Settings settings = new Settings(app);
        assertEquals(Settings.Sensativity.MEDIUM, settings.getSensitivity());
        assertEquals("content://settings/system/alarm_alert", settings.getSound());
        assertEquals(1f, settings.getVolume(), 0);
        assertEquals(5, settings.getCountdown());
        assertEquals(5, settings.getTimeOfDiasarm());
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, settings.getCamera().id);
        assertEquals(90, settings.getOrientation().id);
        assertEquals(60000, settings.getMaxDuration());
    }

    @Test
    public void controlEntriesSpellOutTheirKeys() {
        String[] entries = app.getResources().getStringArray(R.array.controlEntries);
        String[] values = app.getResources().getStringArray(R.array.controlValues);
        // The loop runs over values, so entries must have at least as many items, or the lookup at
        // entries[i] throws.
        for (int i = 0; i < values.length; i++) {
            // An entry such as "Up, Down" becomes UP then DOWN joined with nothing: the words are
            // swapped for the AlarmAlertActivity constants first, and only then is the ", "
            // separator dropped.
            String spelled = entries[i].replace("Up", AlarmAlertActivity.UP).replace("Down", AlarmAlertActivity.DOWN).replace(", ", "");
            assertEquals(spelled, Settings.Control.getControl(values[i]).getKey());
        }
        // A value that matches no control falls back to the same Control as "1".
        assertEquals(Settings.Control.getControl("1"), Settings.Control.getControl("unknown"));
    }
}
