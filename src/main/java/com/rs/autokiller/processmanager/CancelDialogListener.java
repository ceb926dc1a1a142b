package com.rs.autokiller.processmanager;

import android.content.DialogInterface;

/**
 * Close on the list screen's help dialog.
 */
final class CancelDialogListener implements DialogInterface.OnClickListener {
	CancelDialogListener(ProcessListAbstract activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
