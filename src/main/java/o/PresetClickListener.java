package o;

import android.content.DialogInterface;

import com.rs.autokiller.core.LowMemoryManager;
import com.rs.autokiller.core.PresetUtils;
import com.rs.autokiller.ui.dialogs.PresetDialogFragment;

/**
 * A picked preset is applied and its index sent to the host (message 9); the extra last entry, there
 * when the device's values could be read, saves them as the custom preset instead.
 */
public final class PresetClickListener implements DialogInterface.OnClickListener {
	private final PresetDialogFragment fragment;
	private final PresetUtils.PresetMenu menu;

	public PresetClickListener(PresetDialogFragment fragment, PresetUtils.PresetMenu menu) {
		this.fragment = fragment;
		this.menu = menu;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			if (which == menu.values.length - 1
					&& menu.values.length > PresetUtils.loadPresets(PresetDialogFragment.getFragmentContext(fragment)).size()) {
				PresetDialogFragment.saveCustomSetting(fragment, menu.values[which]);
			} else {
				LowMemoryManager.applySetting(PresetDialogFragment.getFragmentContext(fragment), menu.values[which],
						PresetDialogFragment.getHandler(fragment));
				PresetDialogFragment.sendPresetMessage(fragment, which);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		fragment.dismiss();
	}
}
