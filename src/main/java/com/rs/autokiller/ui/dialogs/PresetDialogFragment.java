/*
 * Builds a list dialog of presets that PresetUtils.buildMenu selects against the config string
 * LowMemoryManager.readMinfree returns, and gives the click listener that same selection. sendPresetMessage posts
 * the chosen index as message 9. saveCustomSetting stores the joined setting under
 * "customSetting", reloads Settings2, and logs and toasts it with prefixes built by decode.
 * The title comes from getString, called by reflection on a class whose name decode builds.
 */
package com.rs.autokiller.ui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.rs.autokiller.MainActivity;
import com.rs.autokiller.R;
import com.rs.autokiller.core.LowMemoryManager;
import com.rs.autokiller.core.PresetUtils;
import com.rs.autokiller.misc.Settings2;
import com.rs.ads.AppUtils;

import o.PresetCancelListener;
import o.PresetClickListener;
import o.ReflectionUtil;

public class PresetDialogFragment extends SherlockDialogFragment {
	/**
	 * A table of 49 differences; each decode call reads its own window, chosen by offset.
	 */
	private static final byte[] ENCODED = {52, 0, 3, -3, 0, -75, 82, 4, -11, 16, -12, 17, -82, 52, 0, 3, -3, 0, -75, 82, 4,
			-11, 16, -12, 17, -56, -24, 15, -8, 16, -1, -4, -3, -52, 55, 14, 1, 8, -13, 11, 8, -68, 23, 46, 1, 8, -13,
			21, -2};
	private Context mContext;
	private Handler handler;

	/**
	 * Create a new instance of {@link PresetDialogFragment}.
	 */
	public static PresetDialogFragment newInstance() {
	    return new PresetDialogFragment();
	}

	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    handler = ((MainActivity)activity).uiHandler;
	    mContext = getActivity();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		try {
			// Presets matched against the current config
			PresetUtils.PresetMenu prefs = PresetUtils.buildMenu(PresetUtils.loadPresets(mContext), LowMemoryManager.readMinfree());

			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			CharSequence title;
			try {
				Object[] args = {R.string.dialog_pick_preset_title};
				// Uses a 23-byte result built from entries 27 through 48, which are the last 22
				// entries of ENCODED.
				title = (CharSequence) Class.forName(decode(27, 15, 0)).getMethod("getString", int.class).invoke(mContext, args);
			} catch (Throwable e) {
				throw e.getCause();
			}
			builder.setTitle(title);

			// dialog
			builder.setItems(prefs.names, new PresetClickListener(this, prefs))
			.setOnCancelListener(new PresetCancelListener(this));
		
			return builder.create();
		} catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}
	
	// Send message to apply preset
	public static void sendPresetMessage(PresetDialogFragment dialog, int which) {
		Message message = new Message();
		message.what = 9;
		// arg1 is the clicked position within the selection the dialog showed.
		message.arg1 = which;
		dialog.handler.sendMessage(message);
	}
	
	/**
	 * Save the new custom setting to prefs
	 * @param newsetting
	 * The concatenated string to save
	 */
	public static void saveCustomSetting(PresetDialogFragment dialog, String newsetting) throws IllegalAccessException, NoSuchFieldException {
        // The value is committed synchronously and the cache is reloaded before the log line and
        // the toast report it.
        SharedPreferences.Editor editor = Settings2.getInstance(dialog.mContext).prefs.edit();
        editor.putString("customSetting", newsetting);
        editor.commit();

        Settings2.getInstance(dialog.mContext).load(dialog.mContext);
        // decode(13, -15, -8) gives 15 bytes using entries 13 through 26.
        Log.i((String) ReflectionUtil.loadClass("com.rs.ads.AppConstants").getField("LOG_TAG").get(null), decode(13, -15, -8) + newsetting + " is set.");
        // decode(0, -15, -9) gives 14 bytes using entries 0 through 12.
        AppUtils.showShortToast(decode(0, -15, -9) + newsetting + " is set", dialog.mContext);
    }
	
	/**
	 * Returns the current handler.
	 */
	public static Handler getHandler(PresetDialogFragment dialog) {
		return dialog.handler;
	}
	
	/**
	 * Returns the current fragment's context.
	 */
	public static Context getFragmentContext(PresetDialogFragment dialog) {
		return dialog.mContext;
	}

	// Decodes a string from ENCODED
	private static String decode(int offset, int seed, int lengthDelta) {
		int index = 0;
		byte[] data = ENCODED;
		int value = seed + 82;
		int length = lengthDelta + 23;
		byte[] out = new byte[length];
		if (data == null) {
			value = length + offset++ - 2;
		}
		while (true) {
			out[index] = (byte) value;
			if (++index >= length) {
				return new String(out, 0);
			}
			byte delta = data[offset];
			offset++;
			value = value + delta - 2;
		}
	}

	// Rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The erased cast throws the throwable unchanged, including checked exceptions, without a
		// throws clause.
		throw (T) thrown;
	}
}
