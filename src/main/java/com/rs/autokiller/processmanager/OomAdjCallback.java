package com.rs.autokiller.processmanager;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.rs.ads.AppUtils;
import com.rs.ads.ShellRunner;
import com.rs.autokiller.R;

/**
 * Reply of the oom_adj command: the rows are redrawn with the new value and a popup confirms it.
 */
final class OomAdjCallback extends Handler {
	private final ProcessListFragmentAbstract fragment;

	OomAdjCallback(ProcessListFragmentAbstract fragment) {
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == ShellRunner.MSG_OUTPUT && fragment.isAdded()) {
			fragment.adapter.notifyDataSetChanged();
			AppUtils.showToast(fragment.getText(R.string.procman_cont_oom_popup), fragment.mContext, Toast.LENGTH_LONG);
		}
	}
}
