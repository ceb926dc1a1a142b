/*
 * Dismisses the dialog it is attached to; the activity passed in is neither kept nor used.
 */
package com.rs.autokiller.autokiller;

import android.content.DialogInterface;

/**
 * Close on the start dialog.
 */
final class StartCloseListener implements DialogInterface.OnClickListener {
	StartCloseListener(AutoKillerActivity activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
