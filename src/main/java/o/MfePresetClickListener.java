package o;

import android.content.DialogInterface;

import com.rs.autokiller.ui.dialogs.MFEPresetDialogFragment;

/**
 * A picked emulator preset is saved, its index is sent to the host (message 8), and the dialog
 * closes.
 */
public final class MfePresetClickListener implements DialogInterface.OnClickListener {
	private final MFEPresetDialogFragment fragment;

	public MfePresetClickListener(MFEPresetDialogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		MFEPresetDialogFragment.applyPreset(fragment, which);
		MFEPresetDialogFragment.sendSelectionMessage(fragment, which);
		fragment.dismiss();
	}
}
