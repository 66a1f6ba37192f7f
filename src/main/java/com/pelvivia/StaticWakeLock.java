package com.pelvivia;

import android.content.Context;
import android.os.PowerManager;

/**
 * The app's two wake locks: a partial one while AlarmService lives, and one that wakes and lights
 * the screen from a movement alarm until the alert screen pauses. Each is held once at most.
 */
public class StaticWakeLock {
	private static PowerManager.WakeLock partialLock;
	private static PowerManager.WakeLock screenLock;

	public static void partialLockOn(Context context) {
		partialLock = acquire(context, partialLock, PowerManager.PARTIAL_WAKE_LOCK);
	}

	public static void partialLockOff(Context context) {
		release(partialLock);
	}

	@SuppressWarnings("deprecation")
	public static void lockOn(Context context) {
		screenLock = acquire(context, screenLock, PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP);
	}

	public static void lockOff(Context context) {
		release(screenLock);
	}

	private static PowerManager.WakeLock acquire(Context context, PowerManager.WakeLock lock, int levelAndFlags) {
		if (lock == null || !lock.isHeld()) {
			PowerManager powerManager = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
			lock = powerManager.newWakeLock(levelAndFlags, "PhoneAlarm:" + levelAndFlags);
			lock.acquire();
		}
		return lock;
	}

	private static void release(PowerManager.WakeLock lock) {
		if (lock != null && lock.isHeld()) {
			lock.release();
		}
	}
}
