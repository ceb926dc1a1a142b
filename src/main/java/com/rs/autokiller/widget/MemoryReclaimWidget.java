/*
 * A widget that acts only as a tap target: every instance gets the same layout, with a click that
 * launches MemoryReclaimActivity.
 */
package com.rs.autokiller.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.rs.autokiller.R;

public final class MemoryReclaimWidget extends AppWidgetProvider {

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)        {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        for(int i : appWidgetIds)                {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.memory_reclaim_widget_layout);
            Intent startServicesActivityIntent = new Intent(context,MemoryReclaimActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of the activity forward and
            // closes the activities above it, rather than stacking another copy.
            startServicesActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 0 with FLAG_UPDATE_CURRENT makes every instance share one
            // PendingIntent, which is refreshed from the latest intent on each pass.
            PendingIntent startServicesActivityPendingIntent = PendingIntent.getActivity(context,0,startServicesActivityIntent,PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.memory_reclaim_widget_container, startServicesActivityPendingIntent);
            // The views are pushed for each id separately, so newly added instances get the click
            // handler too.
            appWidgetManager.updateAppWidget(i, views);
        }
    }
}
