/*
 * Dismisses the dialog it is attached to; the activity passed in is neither kept nor used.
 */
package com.rs.autokiller.autokiller;

import android.content.DialogInterface;

/**
 * Close on the help dialog.
 */
final class CloseClickListener implements DialogInterface.OnClickListener {
	CloseClickListener(AutoKillerActivity activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
