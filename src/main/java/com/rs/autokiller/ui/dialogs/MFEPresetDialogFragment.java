/*
 * Builds a list dialog of MinFreeEmulator preset names from the shared PresetRepository and
 * routes clicks and cancels to listeners that hold this fragment. sendSelectionMessage posts the
 * chosen index to the activity's handler as message 8. applyPreset looks the preset up by that
 * index and hands its name to Preset.savePreset, passing an empty string for the disable
 * entry. The dialog title and the disable label are fetched through getString, called by
 * reflection on a class whose name decode builds.
 */
package com.rs.autokiller.ui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.rs.autokiller.MainActivity;
import com.rs.autokiller.R;
import com.rs.autokiller.core.Preset;
import com.rs.autokiller.core.PresetRepository;

import java.util.List;

import o.MfePresetCancelListener;
import o.MfePresetClickListener;

/**
 * Dialog for picking a MinFreeEmulator preset.
 */
public class MFEPresetDialogFragment extends SherlockDialogFragment {
	/**
	 * A table of differences read by decode, where each entry minus 8 is added to the previous
	 * output byte.
	 */
	private static final byte[] ENCODED = {21, -2, 22, 5, 2, 3, -46, 61, 20, 7, 14, -7, 17, 14, -62, 29, 52, 7, 14, -7, 27, 4};
	private Context mContext;
	private Handler handler;

	public static MFEPresetDialogFragment newInstance() {
    	MFEPresetDialogFragment dialog = new MFEPresetDialogFragment();
	    return dialog;
	}

	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    // onCreateDialog and the static helpers depend on mContext and handler, so the fragment
	    // must be attached before any of them run.
	    mContext = getActivity();
	    handler = ((MainActivity)activity).uiHandler;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			CharSequence title;
			try {
				Object[] args = {R.string.dialog_pick_preset_title};
				// Reflection unboxes the Integer argument to match the int parameter; an exception
				// thrown by getString comes out as its cause.
				title = (CharSequence) Class.forName(decode(0, 0)).getMethod("getString", int.class).invoke(mContext, args);
			} catch (Throwable e) {
				throw e.getCause();
			}
			builder.setTitle(title);

			// Created lazily and shared; whichever of onCreateDialog or applyPreset runs first
			// creates it.
			List<Preset> presets = PresetRepository.getInstance(mContext).presets;
			String[] names = new String[presets.size()];
			for (int i = 0; i < names.length; i++) {
				names[i] = presets.get(i).name;
			}

			// dialog
			builder.setItems(names, new MfePresetClickListener(this)).setOnCancelListener(new MfePresetCancelListener(this));
			return builder.create();
		} catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}
	
	public static void sendSelectionMessage(MFEPresetDialogFragment dialog, int which) {
		Message message = new Message();
		message.what = 8;
		message.arg1 = which;
		// arg1 carries the clicked position for the activity's handler to act on.
		dialog.handler.sendMessage(message);
	}
	
	public static void applyPreset(MFEPresetDialogFragment dialog, int which) {
		try {
			// An index outside the presets list throws IndexOutOfBoundsException, which reaches
			// the caller unchecked.
			String name = PresetRepository.getInstance(dialog.mContext).presets.get(which).name;
			String disableLabel;
			try {
				Object[] args = {R.string.disable_minfreeemulator};
				disableLabel = (String) Class.forName(decode(0, 0)).getMethod("getString", int.class).invoke(dialog.mContext, args);
			} catch (Throwable e) {
				throw e.getCause();
			}
			// The "disable" entry clears the preset
			Preset.savePreset(name.equalsIgnoreCase(disableLabel) ? "" : name, dialog.mContext);
		} catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}

	// Decodes a string from ENCODED
	private static String decode(int offset, int seed) {
		byte[] data = ENCODED;
		int index = 0;
		int value = seed + 97;
		byte[] out = new byte[23];
		if (data == null) {
			offset++;
			value = 23 + 0 - 8;
		}
		while (true) {
			out[index] = (byte) value;
			if (++index >= 23) {
				return new String(out, 0);
			}
			byte delta = data[offset];
			offset++;
			value = value + delta - 8;
		}
	}

	// Rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
