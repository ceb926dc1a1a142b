package com.rs.autokiller.widget;

import android.app.Activity;
import android.os.Bundle;

import com.rs.autokiller.misc.ProcessFormatter;

/**
 * Activity with no UI: it triggers the memory reclaim and closes straight away.
 */
public final class MemoryReclaimActivity extends Activity {
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ProcessFormatter.reclaimMemory(this);

		// Finishing inside onCreate means the activity is never shown.
		finish();
	}
}
