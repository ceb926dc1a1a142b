/*
 * When clickKill is on, tapping a process row fades it out over 250 ms and then has the activity
 * kill that entry. Items that are not ProcessEntry objects are ignored.
 */
package com.rs.autokiller.processmanager;

import android.view.View;
import android.widget.AdapterView;

import com.rs.autokiller.misc.Settings2;
import com.rs.autokiller.processmanager.info.ProcessEntry;

/**
 * Row click: with clickKill on, the row fades out and its process is killed.
 */
final class ProcessItemClickListener implements AdapterView.OnItemClickListener {
	private final ProcessListAbstract activity;

	ProcessItemClickListener(ProcessListAbstract activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
		final Object entry = parent.getItemAtPosition(position);
		if (entry instanceof ProcessEntry && Settings2.getInstance(activity).clickKill) {
			view.animate().alpha(0f).setDuration(250).withEndAction(new Runnable() {
				@Override
				public void run() {
					// Alpha goes back to 1 because this row view is recycled for other entries.
					view.setAlpha(1f);
					activity.killProcess((ProcessEntry) entry);
				}
			});
		}
	}
}
