package o;

import android.content.DialogInterface;

import com.rs.autokiller.ui.dialogs.MFETimePickerDialogFragment;

/**
 * A picked interval is stored in minutes, the host is told (message 7), and the dialog closes.
 */
public final class MfeTimeClickListener implements DialogInterface.OnClickListener {
	private final MFETimePickerDialogFragment fragment;

	public MfeTimeClickListener(MFETimePickerDialogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		MFETimePickerDialogFragment.saveInterval(fragment, MFETimePickerDialogFragment.getIntervals()[which]);
		MFETimePickerDialogFragment.sendTimerMessage(fragment);
		fragment.dismiss();
	}
}
