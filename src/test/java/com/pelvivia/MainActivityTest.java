package com.pelvivia;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.provider.MediaStore;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void switchArmsAndDisarms() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ListView list = controller.get().getListView();
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(AlarmService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(AlarmService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // Armed from elsewhere, as the widget does: the switch shows it when the screen is back.
        ServiceController<AlarmService> service = Robolectric.buildService(AlarmService.class).create();
        SwitchPreference armSwitch = (SwitchPreference) controller.get().findPreference(app.getString(R.string.switchPref));
        controller.pause().resume();
        assertTrue(armSwitch.isChecked());
        service.destroy();
        controller.pause().resume();
        assertFalse(armSwitch.isChecked());
    }

    @Test
    public void customSensitivityIsStoredAsAFloat() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        String key = app.getString(R.string.customSensitivityPref);
        EditTextPreference custom = (EditTextPreference) activity.findPreference(key);
        Preference.OnPreferenceChangeListener listener = custom.getOnPreferenceChangeListener();

        assertFalse(listener.onPreferenceChange(custom, "fast"));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains(key));
        assertTrue(listener.onPreferenceChange(custom, "1.3"));
        assertEquals(1.3f, PreferenceManager.getDefaultSharedPreferences(app).getFloat(key, 0), 0);
    }

    @Test
    public void soundListShowsTheMusicFiles() {
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
                MatrixCursor cursor = new MatrixCursor(projection);
                if (Arrays.asList(projection).equals(Arrays.asList(MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DATA))) {
                    cursor.addRow(new Object[] {"Bell.mp3", "/sdcard/Music/Bell.mp3"});
                    cursor.addRow(new Object[] {"Siren.ogg", "/sdcard/Music/Siren.ogg"});
                }
                return cursor;
            }

            @Override public boolean onCreate() { return true; }
            @Override public String getType(Uri uri) { return null; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
            @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
        });
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ListPreference sounds = (ListPreference) activity.findPreference(app.getString(R.string.soundPref));
        assertArrayEquals(new CharSequence[] {"Bell.mp3", "Siren.ogg"}, sounds.getEntries());
        assertArrayEquals(new CharSequence[] {"file:///sdcard/Music/Bell.mp3", "file:///sdcard/Music/Siren.ogg"}, sounds.getEntryValues());
    }
}
