package com.rs.autokiller.autokiller;

import android.content.DialogInterface;

/**
 * Yes on the default-value dialog: opens the preset list.
 */
final class YesClickListener implements DialogInterface.OnClickListener {
	private final AutoKillerActivity activity;

	YesClickListener(AutoKillerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.showDialog(1);
	}
}
