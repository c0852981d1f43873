/*
 * Robolectric shadow of AppWidgetManager that turns an update addressed to a provider's component
 * name into an id-based update for every widget id registered for that provider. Widgets created
 * through ShadowAppWidgetManager.createWidget then receive updates the app sends by component
 * name.
 */
package com.galvonex.tl334.chtwifi;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Robolectric's widget host does not take updates addressed to a provider: this hands them on to
 * each of that provider's widgets, as the launcher would.
 */
@Implements(AppWidgetManager.class)
public class WidgetManagerShadow extends ShadowAppWidgetManager {
	@Implementation
	protected void updateAppWidget(ComponentName provider, RemoteViews views) {
		// Takes effect only in tests that list this shadow in @Config, as WidgetTest does.
		updateAppWidget(getAppWidgetIds(provider), views);
	}
}
