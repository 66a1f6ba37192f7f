/*
 * Starts VideoRecorder with camera-facing 1, Camera.CameraInfo.CAMERA_FACING_FRONT. It expects the
 * service to stop itself, because the default Robolectric environment is relied on to offer no
 * camera with that facing.
 */
package com.pelvivia;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoRecorderTest {

    @Test
    public void stopsItselfWithoutACameraOfThatFacing() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoRecorder.class).putExtra("camera-facing", 1);
        VideoRecorder recorder = Robolectric.buildService(VideoRecorder.class, intent).create().startCommand(0, 1).get();
        assertTrue(shadowOf(recorder).isStoppedBySelf());
    }
}
