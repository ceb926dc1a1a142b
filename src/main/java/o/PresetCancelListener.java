/*
 * Dismisses the PresetDialogFragment when its dialog is cancelled; this listener applies no preset
 * and sends no preset message.
 */
package o;

import android.content.DialogInterface;

import com.rs.autokiller.ui.dialogs.PresetDialogFragment;

/**
 * Cancelling the dialog closes its fragment.
 */
public final class PresetCancelListener implements DialogInterface.OnCancelListener {
	private final PresetDialogFragment fragment;

	public PresetCancelListener(PresetDialogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		fragment.dismiss();
	}
}
