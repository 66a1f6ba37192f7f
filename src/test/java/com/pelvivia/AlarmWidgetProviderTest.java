package com.pelvivia;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.ImageView;

import com.pelvivia.widget.AlarmWidgetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmWidgetProviderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    private void click(int widgetId, int expectedIcon) {
        ImageView image = (ImageView) widgets.getViewFor(widgetId);
        assertEquals(expectedIcon, shadowOf(image.getDrawable()).getCreatedFromResId());
        image.performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void clicksArmAndDisarm() {
        int widgetId = widgets.createWidget(AlarmWidgetProvider.class, R.layout.widget);

        click(widgetId, R.drawable.ic_launcher_phone_alrm_disabled);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(AlarmService.class.getName(), start.getComponent().getClassName());
        ServiceController<AlarmService> service = Robolectric.buildService(AlarmService.class, start).create().startCommand(0, 1);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));

        ImageView armed = (ImageView) widgets.getViewFor(widgetId);
        assertEquals(R.drawable.ic_launcher_phone_alrm, shadowOf(armed.getDrawable()).getCreatedFromResId());
        // A widget added while armed is drawn by the provider itself.
        click(widgets.createWidget(AlarmWidgetProvider.class, R.layout.widget), R.drawable.ic_launcher_phone_alrm);
        assertEquals(AlarmService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));

        click(widgetId, R.drawable.ic_launcher_phone_alrm_disabled);
        assertEquals(AlarmService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
