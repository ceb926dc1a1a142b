/*
 * Switches the low-memory minfree values to an alternate preset while the screen is off, and back
 * to the last saved setting once the screen comes on, as long as alternate mode is enabled in
 * Settings2.
 */
package com.rs.autokiller.misc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.rs.ads.AppConstants;
import com.rs.ads.AppUtils;
import com.rs.autokiller.R;
import com.rs.autokiller.autokiller.MemoryReader;
import com.rs.autokiller.core.LowMemoryManager;
import com.rs.autokiller.core.PresetUtils;

public final class ScreenReceiver extends BroadcastReceiver 
{
	/**
	 * Static so it survives across receiver objects; it holds the screen state from the previous
	 * broadcast and gates the restore on screen-on.
	 */
	private static boolean lastScreenOffStatus;
	private boolean screenOff;
	private Context context;

	@Override
	public final void onReceive(Context context, Intent intent) 
	{
		Log.i(AppConstants.LOG_TAG, "ScreenReceiver's onReceive is called");
		this.context = context;
		
		if (!Settings2.getInstance(this.context).alternateEnabled)
		{
			AutoKillerUtils.registerScreenReceiver(this.context, false);
			return;
		}

		// Any action other than screen off or on leaves screenOff at its previous value in this
		// object, which is false on a new object.
		if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) 
		{
			screenOff = true;
		} 
		else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) 
		{
			screenOff = false;
		}

		if (screenOff) 
		{
			Log.i(AppConstants.LOG_TAG, "Screen off, lastScreenOffStatus:" + lastScreenOffStatus);
			LowMemoryManager.setMinfree(context, Settings2.getInstance(context).alternatePreset, false);
		} 
		else 
		{
			Log.i(AppConstants.LOG_TAG, "Screen on, lastScreenOffStatus:" + lastScreenOffStatus);
			if (lastScreenOffStatus)
			{
				try
				{
					// Blocks onReceive for 1.5 seconds before the saved setting is restored.
					Thread.sleep(1500);
				}catch (InterruptedException ie){}
				LowMemoryManager.setMinfree(context, Settings2.getInstance(context).lastSetting, false);
				if (Settings2.getInstance(context).showAlternateNotifications)
				{
					String presetName = "Custom";
					// The last preset whose setting matches lastSetting, ignoring case, names the
					// notification; with no match, the name is Custom.
					for (PresetUtils.PresetEntry customPreset : PresetUtils.loadPresets(this.context).values())
					{
						if (customPreset.setting.equalsIgnoreCase(Settings2.getInstance(context).lastSetting))
						{
							presetName = customPreset.name;
						}
					}
					AppUtils.showNotification(this.context, this.context.getString(R.string.pop_setto) + ": " + presetName);
				}
				AutoKillerUtils.refreshWidgets(context, MemoryReader.getAvailableMemoryMb(context));
			}
		}
		lastScreenOffStatus = screenOff;
	}
}
