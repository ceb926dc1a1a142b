/*
 * Activity with no interface: on launch it cleans up background processes, then closes itself.
 */
package com.rs.autokiller.widget;

import android.app.Activity;
import android.os.Bundle;

import com.rs.autokiller.misc.AutoKillerUtils;

public final class MemoryReclaimActivity extends Activity {
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AutoKillerUtils.cleanupBackgroundProcesses(this);

		// Finishing inside onCreate closes it before any screen appears.
		finish();
	}
}
