/*
 * Runs one test in three steps: find the launcher activity, read the top-level preferences, then
 * render the window to a bitmap. The render relies on the NATIVE graphics mode set on the class.
 */
package com.pelvivia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.preference.TwoStatePreference;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, as the launcher would: `mvn test -Dtest=StartApp`. Prints each
 * setting with its value and writes the screen to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.pelvivia");
        // The class name comes from the launch intent, so the test starts whatever the manifest
        // marks as launcher. The cast below throws if that launcher is not MainActivity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        MainActivity activity = (MainActivity) Robolectric.buildActivity(launcher, launch).setup().get();

        PreferenceScreen screen = activity.getPreferenceScreen();
        // Only direct children of the screen are visited. Anything that is neither a two-state nor
        // a list preference is cast to EditTextPreference, so any other kind here makes the test
        // throw ClassCastException.
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            Preference preference = screen.getPreference(i);
            Object value = preference instanceof TwoStatePreference ? ((TwoStatePreference) preference).isChecked()
                    : preference instanceof ListPreference ? ((ListPreference) preference).getEntry()
                    : ((EditTextPreference) preference).getText();
            // A null entry or text means no value is stored yet, and is printed as "(default)".
            System.out.println(preference.getTitle() + ": " + (value == null ? "(default)" : value));
        }

        View decor = activity.getWindow().getDecorView();
        // The size comes from the layout done by setup(). A zero width or height would make
        // createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must already exist,
        // as it does under Maven. Otherwise FileOutputStream throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/main-screen.png");
    }
}
