package com.rs.autokiller.autokiller;

import android.view.View;

/**
 * Switch button: shows the six values in the other unit (pages or MB).
 */
final class ChangeModeClickListener implements View.OnClickListener {
	private final AutoKillerFragment fragment;

	ChangeModeClickListener(AutoKillerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.updateUi(!fragment.pageMode, true);
	}
}
