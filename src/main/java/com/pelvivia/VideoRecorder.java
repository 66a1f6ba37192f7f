package com.pelvivia;

import android.app.Service;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records video and sound, with no preview, from the camera of the facing given in the extra
 * "camera-facing" into a new time-named .mp4 file on external storage, with the extras
 * "camera-orientation" (degrees) and "max-duration" (ms). Stopping the service ends the recording.
 */
public class VideoRecorder extends Service {
	private Camera camera;
	private MediaRecorder mediaRecorder;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (mediaRecorder != null) {
			return START_NOT_STICKY;
		}
		int facing = intent.getIntExtra("camera-facing", Camera.CameraInfo.CAMERA_FACING_BACK);
		try {
			Camera.CameraInfo info = new Camera.CameraInfo();
			for (int i = 0; i < Camera.getNumberOfCameras() && camera == null; i++) {
				Camera.getCameraInfo(i, info);
				if (info.facing == facing) {
					camera = Camera.open(i);
				}
			}
		} catch (RuntimeException e) {
			Log.e("PhoneAlarm", "Cannot open the camera", e);
		}
		if (camera == null) {
			Log.e("PhoneAlarm", "No camera to record from, facing " + facing);
			stopSelf();
			return START_NOT_STICKY;
		}

		String name = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".mp4";
		try {
			camera.unlock();
			mediaRecorder = new MediaRecorder();
			mediaRecorder.setCamera(camera);
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			mediaRecorder.setOutputFile(new File(Environment.getExternalStorageDirectory(), name).getPath());
			mediaRecorder.setOrientationHint(intent.getIntExtra("camera-orientation", 0));
			mediaRecorder.setMaxDuration(intent.getIntExtra("max-duration", 0));
			mediaRecorder.prepare();
			mediaRecorder.start();
		} catch (Exception e) {
			Log.e("PhoneAlarm", "Cannot record video", e);
			stopSelf();
		}
		return START_NOT_STICKY;
	}

	/** Stops and releases the recorder and the camera. */
	public void stopRecording() {
		if (mediaRecorder != null) {
			try {
				mediaRecorder.stop();
			} catch (RuntimeException e) {
				Log.e("PhoneAlarm", "Recording stopped with no data", e);
			}
			mediaRecorder.release();
			mediaRecorder = null;
		}
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onDestroy() {
		stopRecording();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
