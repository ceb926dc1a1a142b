package com.rs.autokiller.autokiller;

import android.view.View;

/**
 * Switch button: shows the six values in the other unit (pages or MB).
 */
final class ChangeClickListener implements View.OnClickListener {
	private final AutoKillerActivity activity;

	ChangeClickListener(AutoKillerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.setPageMode(!activity.pageMode, true);
	}
}
