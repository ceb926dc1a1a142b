/*
 * Hosts the app's three tabs (memory settings, processes, services) and runs the shared status bar
 * and ad banner around them. onCreate sets up the helpers, the root request and the banner state,
 * then builds the tabs. It opens on the processes tab when launched through the shortcut extra or
 * action, and onNewIntent repeats that choice for later launches. Between onResume and onPause a
 * Timer runs a periodic task while the status text shows free memory, and the last reading is
 * saved on pause. Child tabs reach this activity's Handler through getHandler to post status
 * codes, and bannerVisible carries the banner decision into onStart and onStop.
 */
package com.rs.autokiller;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclix.android.sdk.Mobclix;
import com.rs.autokiller.autokiller.AutoKillerActivity;
import com.rs.autokiller.misc.AutoKillerUtils;
import com.rs.autokiller.misc.KernelTweaks;
import com.rs.autokiller.misc.Settings2;
import com.rs.autokiller.processmanager.ProcessManagerActivity;
import com.rs.autokiller.processmanager.ServiceManagerActivity;
import com.rs.commonlib.misc.AppServices;
import com.rs.ads.AdManager;
import com.rs.ads.AppConstants;
import com.rs.ads.AppUtils;
import com.rs.ads.LicenseChecker;
import com.rs.ads.RootUtils;

import java.util.Timer;

public class MainActivity_old extends TabActivity {

	private TabHost tabHost;
	private AdManager bannerAds;

	Context mContext;
	ProgressBar progressBar;
	TextView statusText;
	ActivityManager activityManager;

	private FrameLayout bannerView;
	/**
	 * Decides whether onStart shows and onStop hides the banner. It becomes true when ads are
	 * enabled and either no config URL is set or updateBanner runs for a non-donor. It becomes
	 * false for donors or when the flag check in onCreate fails.
	 */
	private Boolean bannerVisible = false;

	/**
	 * Last available-memory reading in whole megabytes; stays 0 until the first refresh and is the
	 * value onPause saves.
	 */
	int freeMemMb = 0;
	/**
	 * While false, the next free-memory update slides in with an animation; after one update it is
	 * true, so later updates just replace the text.
	 */
	boolean freeMemShown = false;

	private Timer timer;

	final Handler handler = new MainHandler(this);

	/**
	 * Always animates, unlike the memory refresh below, which animates only on its first display.
	 */
	static void showStatusAnimated(MainActivity_old activity, String text) {
		activity.showStatus(text, true);
	}

	// Reads the available memory and shows it in the status bar
	static void refreshFreeMemory(MainActivity_old activity) {
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		activity.activityManager.getMemoryInfo(memoryInfo);
		// availMem is in bytes; dividing by 1048576 (1024*1024) truncates to whole megabytes, e.g.
		// 157286400 bytes gives 150.
		activity.freeMemMb = (int) (memoryInfo.availMem / 1048576L);
		// The animation runs only while freeMemShown is still false, so repeated refreshes do not
		// replay the slide every cycle.
		activity.showStatus(activity.getString(R.string.statusbar_freemem) + ": " + Integer.toString(activity.freeMemMb)
				+ " MB", !activity.freeMemShown);
		activity.freeMemShown = true;
	}

	/**
	 * Clears freeMemShown so the next memory update animates again; always returns false.
	 */
	static boolean resetFreeMemShown(MainActivity_old activity) {
		activity.freeMemShown = false;
		return false;
	}

	static void updateBannerWithNotice(MainActivity_old activity) {
		activity.updateBanner(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, so the title is dropped on
		// pre-API-11 devices before the layout is set.
		if (Build.VERSION.SDK_INT < 11) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		setContentView(R.layout.main);
		AutoKillerUtils.initConstants();
		AutoKillerUtils.loadDialogStrings(getApplicationContext());
		Mobclix.start(this);

		mContext = this;
		// Shared services get the activity's context (AppServices keeps the application context).
		AppServices.getInstance().setContext(mContext);
		if (Settings2.getInstance(mContext).prefs.getBoolean("rootCheck", true)) {
			RootUtils.isRooted();
		}
		statusText = (TextView) findViewById(R.id.status_text);
		progressBar = (ProgressBar) findViewById(android.R.attr.theme);
		progressBar.setVisibility(View.INVISIBLE);

		bannerAds = new AdManager();
		bannerView = (FrameLayout) findViewById(R.id.banner_adview);
		// Donors have the banner hidden here without the thank-you message.
		if (LicenseChecker.pro && LicenseChecker.isPro())
			updateBanner(false);

		if (!LicenseChecker.pro) {
			// With a config URL the banner decision is left to the fetch task; without one the
			// banner is marked visible for onStart to show.
			if (!Settings2.getInstance(mContext).prefs.getString("configUrl", "").equalsIgnoreCase("")) {
				new ConfigFetchTask(this).execute(Settings2.getInstance(mContext).prefs.getString("configUrl", ""));
			} else
				bannerVisible = true;

			// When this check fails, a long toast is shown and the banner is hidden even if it was
			// just marked visible.
			if (!AppUtils.isNetworkAvailable(mContext, false)) {
				AppUtils.showToast(AppUtils.infoText, mContext, Toast.LENGTH_LONG);
				bannerVisible = false;
				hideBanner();
			}
		}

		// refreshFreeMemory reads memory through this service.
		activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		Resources res = getResources();
		tabHost = getTabHost();
		TabHost.TabSpec spec;
		Intent intent;

		// The order of addTab fixes the indexes: 0 memory settings, 1 processes, 2 services; the
		// shortcut handling relies on index 1.
		intent = new Intent().setClass(this, AutoKillerActivity.class);
		spec = tabHost.newTabSpec("autokiller").setIndicator(getString(R.string.tab_mem), res.getDrawable(R.drawable.ic_tab_minfree)).setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, ProcessManagerActivity.class);
		// The processes and services tabs open different activities but receive the same two
		// extras with opposite values.
		intent.putExtra(AppConstants.PACKAGE_NAME + ".AppProcesses", true);
		intent.putExtra(AppConstants.PACKAGE_NAME + ".ServiceProcesses", false);
		spec = tabHost.newTabSpec("processes").setIndicator(getString(R.string.tab_proc), res.getDrawable(R.drawable.ic_tab_processes)).setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, ServiceManagerActivity.class);
		intent.putExtra(AppConstants.PACKAGE_NAME + ".AppProcesses", false);
		intent.putExtra(AppConstants.PACKAGE_NAME + ".ServiceProcesses", true);
		spec = tabHost.newTabSpec("services").setIndicator(getString(R.string.tab_services), res.getDrawable(R.drawable.ic_tab_services)).setContent(intent);
		tabHost.addTab(spec);

		// Either the boolean extra or a matching action (compared ignoring case) opens the
		// processes tab.
		if (getIntent().getBooleanExtra("com.rs.autokiller.ProcessShortcuts", false)
				|| (getIntent().getAction() != null && getIntent().getAction().equalsIgnoreCase("com.rs.autokiller.ProcessShortcuts"))) {
			tabHost.setCurrentTab(1);
		}

		RootUtils.isRooted();
		
		// Apps installed on external storage get dialog 0, built in onCreateDialog, which offers
		// to move the app.
		if (AppUtils.isInstalledOnExternalStorage(mContext, mContext.getPackageName())) {
			Log.i(AppConstants.LOG_TAG, "app on external storage");
			showDialog(0);
		} 
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (!AppConstants.LOGGING_DISABLED)
			Log.i(AppConstants.LOG_TAG, "MainActivity onStart");
		com.flurry.android.FlurryAgent.onStartSession(this, AppConstants.PACKAGE_NAME);

		// URL snapshot taken before the killer and service calls; if the value read afterwards
		// differs, the banner is refreshed with a notice.
		String oldConfigUrl = Settings2.getInstance(mContext).prefs.getString("configUrl", "");
		// A killer that is already running is started again even when auto-kill is off; it is
		// stopped only when neither condition holds.
		if (AutoKillerUtils.isAdwLauncher(mContext) || Settings2.getInstance(mContext).alternateEnabled)
			AutoKillerUtils.schedulePeriodicAlarm(mContext);
		else
			AutoKillerUtils.cancelPeriodicAlarm(mContext);

		if (Settings2.getInstance(mContext).alternateEnabled) {
			Intent intent = new Intent(mContext, AutoKillerService.class);
			intent.putExtra("screen_receiver_enable", true);
			mContext.startService(intent);
		}

		if (!Settings2.getInstance(mContext).prefs.getString("configUrl", "").equalsIgnoreCase(oldConfigUrl)) {
			if (!LicenseChecker.pro)
				updateBanner(true);
		}

		// Re-shows the banner that onStop hid, since bannerVisible survives the stop.
		if (bannerVisible)
			showBanner();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (!AppConstants.LOGGING_DISABLED)
			Log.i(AppConstants.LOG_TAG, "MainActivity onNewIntent");
		if (intent.getBooleanExtra("com.rs.autokiller.ProcessShortcuts", false)
				|| (intent.getAction() != null && intent.getAction().equalsIgnoreCase("com.rs.autokiller.ProcessShortcuts"))) {
			// A failure to switch tabs is logged instead of ending the activity.
			try {
				tabHost.setCurrentTab(1);
			} catch (Exception e) {
				Log.e(AppConstants.LOG_TAG, "Couldn't set tabHost to processes", e);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!AppConstants.LOGGING_DISABLED)
			Log.i(AppConstants.LOG_TAG, "MainActivity onResume");

		// A fresh Timer each time, because onPause cancels the old one and a cancelled
		// java.util.Timer cannot schedule new tasks. The task runs at once and then every 3000 ms.
		timer = new Timer();
		timer.schedule(new MemoryRefreshTask(this), 0, 3000);

		KernelTweaks.applyIfNeeded(mContext);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (!AppConstants.LOGGING_DISABLED)
			Log.i(AppConstants.LOG_TAG, "MainActivity onPause");
		// Stops the periodic task while paused; freeMemMb is the last value read, or 0 if none was
		// read.
		timer.cancel();
		AppUtils.sendLauncherCounter(mContext, freeMemMb);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (!AppConstants.LOGGING_DISABLED)
			Log.i(AppConstants.LOG_TAG, "MainActivity onStop");
		com.flurry.android.FlurryAgent.onEndSession(this);
		Mobclix.stop();

		if (bannerVisible)
			hideBanner();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		super.onCreateDialog(id);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		AlertDialog alert = null;
		String flurryEvent = null;
		// Only id 0 is handled; any other id returns null.
		switch (id) {
		case 0:
			// Not cancelable, so the user must choose Later or Move.
			builder.setMessage(getString(R.string.dialog_external)).setCancelable(false).setNegativeButton(getString(R.string.btn_later), new LaterClickListener(this))
					.setPositiveButton(getString(R.string.btn_moveit), new MoveClickListener(this));
			alert = builder.create();
			flurryEvent = "externalDialog";
			break;
		}
		if (flurryEvent != null)
			com.flurry.android.FlurryAgent.logEvent(flurryEvent, null);
		return alert;
	}

	final void showStatus(String text, boolean reset) {
		// With reset, the text is not set here; it and the slide-in animation go to the listener
		// attached to the slide-out animation.
		if (reset) {
			Animation slideOut = AnimationUtils.loadAnimation(mContext, R.anim.slideout);
			Animation slideIn = AnimationUtils.loadAnimation(mContext, R.anim.slidein);
			statusText.startAnimation(slideOut);
			slideOut.setAnimationListener(new SlideAnimationListener(this, text, slideIn));
		} else
			statusText.setText(text);
	}

	final void updateBanner(boolean notify) {
		// A donation takes precedence. When ads are disabled and there is no donation, neither the
		// banner nor bannerVisible changes.
		if (LicenseChecker.pro) {
			bannerVisible = false;
			hideBanner();
			if (notify)
				AppUtils.showShortToast(getString(R.string.pop_donate_thank) + " " + LicenseChecker.donorName + ".", getApplicationContext());
		} else if (!LicenseChecker.pro) {
			bannerVisible = true;
			showBanner();
			if (notify)
				AppUtils.showShortToast(getString(R.string.pop_donate_nf), getApplicationContext());
		}
	}

	private void hideBanner() {
		bannerAds.detachAdvertisement(bannerView);
	}

	private void showBanner() {
		bannerView.setVisibility(View.VISIBLE);
	}

	/**
	 * AutoKillerActivity gets this handler through getParent() to post its status codes.
	 */
	public final Handler getHandler() {
		return handler;
	}

}
