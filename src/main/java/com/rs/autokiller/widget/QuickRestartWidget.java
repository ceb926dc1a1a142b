/*
 * A widget that acts only as a launcher: each instance shows the quick-restart layout, and a tap
 * starts QuickRestartActivity.
 */
package com.rs.autokiller.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.rs.autokiller.R;

public final class QuickRestartWidget extends AppWidgetProvider {

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)        {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        for(int i : appWidgetIds)                {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.quick_restart_widget_layout);
            Intent startServicesActivityIntent = new Intent(context,QuickRestartActivity.class);
            // With CLEAR_TOP, a running QuickRestartActivity is reused and any activities above it
            // are finished, instead of a duplicate being opened.
            startServicesActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Because the request code is always 0 and FLAG_UPDATE_CURRENT is set, all instances
            // resolve to the same PendingIntent, updated in place.
            PendingIntent startServicesActivityPendingIntent = PendingIntent.getActivity(context,0,startServicesActivityIntent,PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.quick_restart_widget_container, startServicesActivityPendingIntent);
            // Each instance is updated by its own id, after the click intent is attached.
            appWidgetManager.updateAppWidget(i, views);
        }
    }
}
