/*
 * Dismisses the MFETimePickerDialogFragment when its dialog is cancelled; this listener saves no
 * interval and sends no timer message.
 */
package o;

import android.content.DialogInterface;

import com.rs.autokiller.ui.dialogs.MFETimePickerDialogFragment;

/**
 * Cancelling the dialog closes its fragment.
 */
public final class MfeTimeCancelListener implements DialogInterface.OnCancelListener {
	private final MFETimePickerDialogFragment fragment;

	public MfeTimeCancelListener(MFETimePickerDialogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		fragment.dismiss();
	}
}
