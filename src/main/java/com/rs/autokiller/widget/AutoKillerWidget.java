/*
 * A home-screen widget that, on each update, reschedules the app's periodic alarm. It then writes
 * the current available memory in megabytes into every widget instance. A tap on any instance
 * opens the main activity.
 */
package com.rs.autokiller.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.widget.RemoteViews;

import com.rs.autokiller.R;
import com.rs.autokiller.autokiller.MemoryReader;
import com.rs.autokiller.misc.AutoKillerUtils;

public final class AutoKillerWidget extends AppWidgetProvider {

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Called once before the loop.
        AutoKillerUtils.schedulePeriodicAlarm(context);        
        for (int appWidgetId : appWidgetIds ) 
        {
            // Each widget id gets its own fresh RemoteViews, which is filled in and then pushed
            // for that id alone.
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);

            // The free memory value is turned into text by appending an empty string.
            views.setTextViewText(R.id.widget_free_ram_text,(MemoryReader.getAvailableMemoryMb(context))+ "");
            // The whole container is the tap target, using the intent built by the shared helper.
            views.setOnClickPendingIntent(R.id.widget_layout_container,AutoKillerUtils.createMainActivityIntent(context));
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
        // The base implementation runs only after all instances have been pushed.
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
