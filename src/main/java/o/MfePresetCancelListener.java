/*
 * Dismisses the MFEPresetDialogFragment when its dialog is cancelled; this listener saves no
 * preset and sends no selection message.
 */
package o;

import android.content.DialogInterface;

import com.rs.autokiller.ui.dialogs.MFEPresetDialogFragment;

/**
 * Cancelling the dialog closes its fragment.
 */
public final class MfePresetCancelListener implements DialogInterface.OnCancelListener {
	private final MFEPresetDialogFragment fragment;

	public MfePresetCancelListener(MFEPresetDialogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		fragment.dismiss();
	}
}
