package com.rs.autokiller;

import android.content.DialogInterface;

/**
 * "Later" on the external-storage dialog: only closes it.
 */
final class LaterClickListener implements DialogInterface.OnClickListener {
	LaterClickListener(MainActivity_old activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
