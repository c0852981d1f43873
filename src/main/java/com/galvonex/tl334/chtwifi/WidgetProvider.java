/*
 * Ties the widget service's life to the widget's. Placing the first widget, or any update request,
 * starts WidgetService, and removing the last widget stops it. onDeleted only logs.
 */
package com.galvonex.tl334.chtwifi;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.galvonex.tl334.chtwifi.utility.APLog;

public class WidgetProvider extends AppWidgetProvider {
    private static final String TAG = WidgetProvider.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Constants.LOG_DEBUG) {
            APLog.d(TAG, "onReceive(), action=" + intent.getAction());
        }

        // The superclass dispatches the broadcast to onUpdate, onEnabled, onDisabled and
        // onDeleted, so it must still be called after logging.
        super.onReceive(context, intent);
    }

    @Override
    public void onDisabled(Context context) {
        if (Constants.LOG_DEBUG) {
            APLog.d(TAG, "onDisabled()");
        }

        // Runs after the last widget instance is removed, so the service is stopped once nothing
        // is left to update.
        context.stopService(new Intent(context, WidgetService.class));
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        if (Constants.LOG_DEBUG) {
            APLog.d(TAG, "onUpdate()");
        }

        // Each update request restarts the service for this package rather than drawing the widget
        // here; the widget ids are not passed on.
        Intent updateWidgetIntent = new Intent(context, WidgetService.class);
        updateWidgetIntent.setPackage(context.getPackageName());
        context.startService(updateWidgetIntent);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        if (Constants.LOG_DEBUG) {
            APLog.d(TAG, "onDeleted()");
        }
    }

    @Override
    public void onEnabled(Context context) {
        if (Constants.LOG_DEBUG) {
            APLog.d(TAG, "onEndabled()");
        }

        Intent updateWidgetIntent = new Intent(context, WidgetService.class);
        updateWidgetIntent.setPackage(context.getPackageName());
        context.startService(updateWidgetIntent);
    }
}
