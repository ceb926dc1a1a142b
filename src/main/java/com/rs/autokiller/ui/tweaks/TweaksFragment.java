package com.rs.autokiller.ui.tweaks;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.rs.ads.AppUtils;
import com.rs.ads.LicenseChecker;
import com.rs.autokiller.R;
import com.rs.autokiller.misc.AutoKillerPreferencesActivity;
import com.rs.autokiller.misc.AutoKillerUtils;
import com.rs.autokiller.misc.Settings2;
import com.rs.autokiller.ui.TabPagerAdapter;

/**
 * Tab page for the tweaks screen. The pro-only rows (memory reclaim, quick restart) are rebuilt on
 * every resume so a change in pro status shows up without recreating the view.
 */
public final class TweaksFragment extends Fragment implements TabPagerAdapter.TitleSource {
	/**
	 * Static and never assigned here, so getTitle returns null until some outside code sets it.
	 */
	public static String title;

	/**
	 * Observer registered with the pro status while the user is not pro
	 */
	private final TweaksObserver prefsObserver = new TweaksObserver(this);

	public static TweaksFragment newInstance() {
		return new TweaksFragment();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
	}

	@Override
	public void onResume() {
		super.onResume();

		// getView() is null if onCreateView returned no view. Unlike setupReclaimRows, these two
		// update methods do not check for null.
		updateActivatedCount(getView());
		updateAppliedState(getView());

		setupReclaimRows(LicenseChecker.pro && LicenseChecker.isPro(), getView());
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {

		final View v = inflater.inflate(R.layout.tweaks_layout, container,
				false);

		final boolean isPro = LicenseChecker.pro && LicenseChecker.isPro();

		if (!isPro) {
			// only observe if not pro
			LicenseChecker.addListener(prefsObserver);
		}

		// setup system tweaks
		final RelativeLayout rlSystemTweaks = (RelativeLayout) v
				.findViewById(R.id.tweaks_system_tweaks);
		rlSystemTweaks.setOnClickListener(new SystemTweaksClickListener(this));

		updateAppliedState(v);
		updateActivatedCount(v);

		setupReclaimRows(isPro, v);

		return v;
	}

	/**
	 * Enable/disable the reclaim rows depending on whether the user is pro or
	 * not
	 *
	 * @param isPro
	 *            Whether the user is pro
	 * @param v
	 *            tweaks fragment view used to access the reclaim row views
	 */
	void setupReclaimRows(final boolean isPro, final View v) {
		// Null when the fragment has no view yet; the observer path can call this at such times.
		if (v != null) {
			final RelativeLayout rlMemoryReclaim = (RelativeLayout) v
					.findViewById(R.id.tweaks_memory_reclaim_container);
			final RelativeLayout rlQuickRestart = (RelativeLayout) v
					.findViewById(R.id.tweaks_quick_restart_container);

			// remove existing pro indicators (view id 123)
			final View imgMemoryLockIcon = rlMemoryReclaim
					.findViewById(123);
			if (imgMemoryLockIcon != null)
				rlMemoryReclaim.removeView(imgMemoryLockIcon);

			final View imgResetLockIcon = rlQuickRestart
					.findViewById(123);
			if (imgResetLockIcon != null)
				rlQuickRestart.removeView(imgResetLockIcon);

			if (isPro) {
				// enable memory reclaim
				rlMemoryReclaim
						.setOnClickListener(new MemoryReclaimClickListener(this));
				rlQuickRestart
						.setOnClickListener(new QuickRestartClickListener(this));
			} else {
				// Both listener branches replace any earlier click listener, so switching between
				// pro and non-pro needs no cleanup.
				rlMemoryReclaim.setOnClickListener(createLockedListener());
				rlQuickRestart.setOnClickListener(createLockedListener());

				// Each row gets its own indicator view, because a single view cannot have two
				// parents.
				final View img1 = AutoKillerUtils.createIconView(getActivity(), R.drawable.available_pro, 40);
				img1.setId(123);
				rlMemoryReclaim.addView(img1);

				final View img2 = AutoKillerUtils.createIconView(getActivity(), R.drawable.available_pro, 40);
				img2.setId(123);
				rlQuickRestart.addView(img2);
			}
		}
	}

	/**
	 * Creates a onclick listener that shows that a feature is locked
	 *
	 * @return onclicklistener
	 */
	private View.OnClickListener createLockedListener() {
		return new LockedClickListener(this);
	}

	/**
	 * Opens the preferences with the extra flag set
	 *
	 * @param fragment
	 *            fragment used to start the activity
	 */
	static void openPreferencesFromTweaks(final TweaksFragment fragment) {
		// The extra flag lets the preferences screen tell that it was opened from here, unlike the
		// plain settings menu entry.
		final Intent intent = new Intent(fragment.getActivity(),
				AutoKillerPreferencesActivity.class);
		intent.putExtra(AutoKillerPreferencesActivity.startWithAdvExtra, true);
		fragment.startActivity(intent);
	}

	/**
	 * Update the text saying whether applied after reboot or not
	 *
	 * @param v
	 *            view
	 */
	private void updateAppliedState(final View v) {
		final TextView tvAppliedState = (TextView) v
				.findViewById(R.id.tv_tweaks_applied_state);

		if (Settings2.getInstance(getActivity()).kernBoot) {
			tvAppliedState.setText(getActivity().getString(
					R.string.tv_tweaks_applied_after_reboot));
			tvAppliedState.setTextColor(Color.WHITE);
		} else {
			tvAppliedState.setText(getActivity().getString(
					R.string.tv_tweaks_not_applied_after_reboot));
			tvAppliedState.setTextColor(getResources().getColor(
					R.color.tweaks_yellow));
		}
	}

	/**
	 * Update the number of tweaks activated text
	 *
	 * @param v
	 *            view
	 */
	private void updateActivatedCount(final View v) {
		final TextView tvActivatedTweaks = (TextView) v
				.findViewById(R.id.tv_tweaks_activated_tweaks);

		// Counts the ten tweak flags in any order. For example, tweaks 1, 3 and 8 active gives
		// "3/10".
		int num = 0;

		final Settings2 ts = Settings2.getInstance(getActivity());

		if (ts.kernSdread)
			num++;
		if (ts.kernCfq)
			num++;
		if (ts.kernRemount)
			num++;
		if (ts.kernMem)
			num++;
		if (ts.kernSched)
			num++;
		if (ts.kernUi)
			num++;
		if (ts.kernSleeper)
			num++;
		if (ts.kernBat)
			num++;
		if (ts.kernNetwork)
			num++;
		if (ts.kernWifi)
			num++;

		// set text
		tvActivatedTweaks.setText(new StringBuilder().append(num).append("/")
				.append("10").toString());
	}

	@Override
	public String getTitle() {
		return title;
	}

	public void onPageChanged() {

	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		// Clears entries from other tabs before inflating, so this menu does not pile up on the
		// activity's menu.
		menu.clear();
		inflater.inflate(R.menu.tweaks, menu);

		// Only disables the entry; the donate item stays visible.
		if (LicenseChecker.pro && LicenseChecker.isPro()) {
			menu.findItem(R.id.m_tw_donate).setEnabled(false);
		}

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case R.id.m_tw_settings:

			startActivity(new Intent(getActivity(),
					AutoKillerPreferencesActivity.class));

			break;
		case R.id.m_tw_feedback:

			AutoKillerUtils.sendFeedback(getActivity());

			break;
		case R.id.m_tw_help:

			getActivity().showDialog(11);

			break;
		case R.id.m_tw_donate:

			AppUtils.openProVersionStore(getActivity());

			break;
		}

		// The superclass is always called, even for items handled above, so its return value
		// decides whether the event counts as consumed.
		return super.onOptionsItemSelected(item);
	}
}
