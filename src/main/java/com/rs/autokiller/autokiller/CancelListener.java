package com.rs.autokiller.autokiller;

import android.content.DialogInterface;

/**
 * Cancelling the preset list drops it, so the next opening matches the fields again.
 */
final class CancelListener implements DialogInterface.OnCancelListener {
	private final AutoKillerActivity activity;

	CancelListener(AutoKillerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.removeDialog(1);
	}
}
