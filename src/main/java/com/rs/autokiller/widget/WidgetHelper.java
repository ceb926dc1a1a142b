/*
 * Builds and stores the views for the three widget kinds. Each widget's chosen layout is kept in
 * the private "widgetPreferences" file under the key "prefix:" plus the widget id;
 * saveWidgetLayout writes it and loadWidgetLayout reads it back, giving 0 when none is stored.
 * buildRemoteViews matches the layout id, attaches a click PendingIntent (a broadcast to
 * AlarmReceiver, QuickRestartActivity, or the main activity's intent), and for the reclaim and
 * default layouts fills in the free RAM figure.
 */
package com.rs.autokiller.widget;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RemoteViews;

import com.rs.autokiller.R;
import com.rs.autokiller.autokiller.MemoryReader;
import com.rs.autokiller.misc.AlarmReceiver;
import com.rs.autokiller.misc.AutoKillerUtils;

public final class WidgetHelper
{
	private static PendingIntent createAlarmIntent(Context context)
	{
		Intent restartIntent = new Intent(context, AlarmReceiver.class);
		restartIntent.setAction("com.rs.autokiller.PromptAlarm");
		restartIntent.putExtra("reclaim", true);
		// Request code 0 with FLAG_UPDATE_CURRENT means every call returns the same PendingIntent
		// with its extras replaced, so all reclaim widgets share one.
		return PendingIntent.getBroadcast(context, 0, restartIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public static RemoteViews buildRemoteViews(Context context, int layout)
	{
		// Stays null when the layout matches none of the three ids, including 0, so callers must
		// check for null.
		RemoteViews rv = null;

		if (layout == R.layout.wdg_memory_reclaim)
		{
			rv = new RemoteViews(context.getPackageName(), R.layout.wdg_memory_reclaim);

			rv.setOnClickPendingIntent(R.id.memory_reclaim_widget_container, createAlarmIntent(context));

			rv.setViewVisibility(R.id.widget_free_ram_text, View.VISIBLE);
			setFreeRamText(context, rv);
		}
		else if (layout == R.layout.wdg_quick_restart)
		{
			rv = new RemoteViews(context.getPackageName(), R.layout.wdg_quick_restart);
			rv.setOnClickPendingIntent(R.id.quick_restart_widget_container, createRestartIntent(context));
		}
		else if (layout == R.layout.wdg_default)
		{
			rv = new RemoteViews(context.getPackageName(), R.layout.wdg_default);
			rv.setOnClickPendingIntent(R.id.widget_layout_container, AutoKillerUtils.createMainActivityIntent(context));

			rv.setViewVisibility(R.id.widget_free_ram_text, View.VISIBLE);
			setFreeRamText(context, rv);
		}

		return rv;
	}

	public static void saveWidgetLayout(Context context, int widgedId, int layout)
	{
		SharedPreferences.Editor editor = context.getSharedPreferences("widgetPreferences", Context.MODE_PRIVATE).edit();
		editor.putInt("prefix:" + widgedId, layout);
		// apply writes to disk in the background, but the in-memory preferences change at once, so
		// an immediate loadWidgetLayout already sees the new value.
		editor.apply();
	}

	private static void setFreeRamText(Context context, RemoteViews rv)
	{
		int availableMemoryMb = MemoryReader.getAvailableMemoryMb(context);

		// Values of four digits or more, for example 1024, get the smaller 9.0 text size; 999 and
		// below use 11.0.
		if (availableMemoryMb >= 1000)
			rv.setFloat(R.id.widget_free_ram_text, "setTextSize", 9.0f);
		else
			rv.setFloat(R.id.widget_free_ram_text, "setTextSize", 11.0f);

		rv.setTextViewText(R.id.widget_free_ram_text, String.valueOf(availableMemoryMb));
	}

	public static int loadWidgetLayout(Context context, int widgedId)
	{
		SharedPreferences prefs = context.getSharedPreferences("widgetPreferences", Context.MODE_PRIVATE);
		return prefs.getInt("prefix:" + widgedId, 0);
	}

	private static PendingIntent createRestartIntent(Context context)
	{
		Intent i = new Intent(context, QuickRestartActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing QuickRestartActivity in its
		// task; request code 0 with FLAG_UPDATE_CURRENT makes all quick-restart widgets share this
		// PendingIntent.
		return PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
