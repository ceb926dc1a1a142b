/*
 * Refreshes the app's home-screen widgets: for each widget id the system passes, onUpdate looks up
 * the layout saved for that id and hands it to updateWidget, which calls
 * AutoKillerUtils.schedulePeriodicAlarm and then pushes the views built by WidgetHelper.
 */
package com.rs.autokiller.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.widget.RemoteViews;

import com.rs.autokiller.misc.AutoKillerUtils;

public final class AutokillerWidgets extends AppWidgetProvider {

	public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, int layout)
	{
		AutoKillerUtils.schedulePeriodicAlarm(context);
		// A layout of 0 is what loadWidgetLayout returns when nothing was saved for the id, so
		// only the alarm call happens and the widget is left as it is.
		if (layout != 0)
		{
			RemoteViews remoteViews = WidgetHelper.buildRemoteViews(context, layout);
			// buildRemoteViews returns null for any layout id it does not recognise.
			if (remoteViews != null)
				appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		super.onUpdate(context, appWidgetManager, appWidgetIds);

		int N = appWidgetIds.length;

		for (int i = 0; i < N; i++)
		{
			int appWidgetId = appWidgetIds[i];
			int layout = WidgetHelper.loadWidgetLayout(context, appWidgetId);
			updateWidget(context, appWidgetManager, appWidgetId, layout);
		}
	}
}
