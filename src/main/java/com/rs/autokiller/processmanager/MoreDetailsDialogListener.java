package com.rs.autokiller.processmanager;

import android.content.DialogInterface;

/**
 * Close on the list screen's details dialog.
 */
final class MoreDetailsDialogListener implements DialogInterface.OnClickListener {
	MoreDetailsDialogListener(ProcessListAbstract activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
