package com.rs.autokiller.autokiller;

import android.content.DialogInterface;

/**
 * No on the default-value dialog: the question is dropped.
 */
final class NoClickListener implements DialogInterface.OnClickListener {
	NoClickListener(AutoKillerActivity activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
