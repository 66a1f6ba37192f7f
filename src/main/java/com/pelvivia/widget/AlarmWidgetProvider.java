package com.pelvivia.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.pelvivia.AlarmService;
import com.pelvivia.R;

/**
 * The home-screen widget: the disabled icon, whose click starts AlarmService, or while the alarm
 * is armed, the armed icon, whose click sends DISABLE_ALARM here. AlarmService animates the
 * widgets between the two.
 */
public class AlarmWidgetProvider extends AppWidgetProvider {
	public static final String DISABLE_ALARM = "com.pelvivia.widget.DisableAlarm";

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget);
		PendingIntent pendingIntent;
		if (AlarmService.isAlarmServiceActive) {
			remoteViews.setImageViewResource(R.id.imageWidget, R.drawable.ic_launcher_phone_alrm);
			Intent intent = new Intent(context, AlarmWidgetProvider.class);
			intent.setAction(DISABLE_ALARM);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
			pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			remoteViews.setImageViewResource(R.id.imageWidget, R.drawable.ic_launcher_phone_alrm_disabled);
			Intent intent = new Intent(context, AlarmService.class);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
			pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		remoteViews.setOnClickPendingIntent(R.id.imageWidget, pendingIntent);
		appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (DISABLE_ALARM.equals(intent.getAction())) {
			// The service's stop animation then draws the disabled icon.
			context.stopService(new Intent(context, AlarmService.class));
		} else {
			super.onReceive(context, intent);
		}
	}
}
