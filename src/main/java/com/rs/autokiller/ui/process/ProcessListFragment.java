package com.rs.autokiller.ui.process;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.rs.autokiller.MainActivity;
import com.rs.autokiller.MyApplication;
import com.rs.autokiller.R;
import com.rs.autokiller.misc.AutoKillerPreferencesActivity;
import com.rs.autokiller.misc.AutoKillerUtils;
import com.rs.autokiller.misc.Settings2;
import com.rs.autokiller.processmanager.info.ProcessEntry;
import com.rs.autokiller.ui.TabPagerAdapter.TitleSource;
import com.rs.ads.AppConstants;
import com.rs.ads.AppUtils;
import com.rs.ads.EventNames;
import com.rs.ads.LicenseChecker;
import com.rs.common.util.ProcessListProvider;
import com.rs.ads.ShellRunner;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An abstract fragment class for the process and service lists
 * Provides common methods and members for the derived classes
 * 
 */

public abstract class ProcessListFragment extends ListFragment implements TitleSource {
	/**
	 * Set in onActivityCreated from getActivity(); null until then, so code that runs earlier must not use it.
	 */
	protected Context context;
	protected PackageManager packageManager;
	protected ProcessAdapter adapter;
	protected Drawable defaultIcon;

	/**
	 * Item ids for the context menu. Each one is passed to menu.add in the subclass and matched
	 * again in its item handler, so the values must stay distinct and in step.
	 */
	protected final int modeKill = 0;
	protected final int modeOom = 1;
	protected final int modeMore = 2;
	protected final int modeInfo = 3;
	protected final int modeUninstall = 4;
	protected final int modeSwitchTo = 5;
	public static int defaultMode = 1;

	/**
	 * Shared group id for context menu items. The item handler ignores items from any other group,
	 * so both sides must use this same value.
	 */
	public static int contextMenuGroupId;

	// Tells whether the list was loaded once or not
	private boolean listLoadedOnce = false;
	
	//Tells whether a refresh is pending (usually after onResume)
	private boolean pendingRefresh;
	
	/**
	 * True from onPreExecute until onPostExecute. It keeps refreshProcessInfo2 from starting a
	 * second task when the only reason is an empty adapter.
	 */
	private boolean listLoading = false;
	
	protected Boolean showProcesses = true;
	protected Boolean showServices = false;
	
	private List<ActivityManager.RunningServiceInfo> runningServices;
	private List<? extends Parcelable> runningProcesses;
	/**
	 * Replaced with a fresh list on each background run, and the adapter is then rebuilt from it.
	 * This is a different list object from the one the adapter was built with.
	 */
	private ArrayList<ProcessEntry> items = null;
	
	private ListView listView;
	private LinearLayout loadingView;
	private TextView emptyView;
	private LayoutInflater inflater;
	private Handler handler;
	private ActivityManager activityManager;

	/**
	 * Holds the fragment weakly, so a pending shell result does not keep a detached fragment
	 * alive. Messages that arrive after the fragment is gone are dropped.
	 */
	final static class ProcessMessageHandler extends Handler {
		private final WeakReference<ProcessListFragment> fragmentRef;
		public ProcessMessageHandler (ProcessListFragment sct) {
			fragmentRef = new WeakReference<ProcessListFragment>(sct);
		}

		/*
		 * handles callback messages from forked threads This is only handle the
		 * OOM adjusting messages and the like
		 */
		@Override
		public final void handleMessage(Message msg) {
			final ProcessListFragment fragment = fragmentRef.get();
			final Activity act = fragment != null ? fragment.getActivity() : null;
			// Acts only on MSG_OUTPUT, and only while the fragment is added and its activity is not
			// finishing. The message is shown in a dialog or toast, and these need a live
			// activity.
			if (fragment != null && fragment.isAdded() && act != null && !act.isFinishing()
					&& msg.what == ShellRunner.MSG_OUTPUT) {
				final String message = (String) msg.obj;
				fragment.adapter.notifyDataSetChanged();
				// The "IOException" and "Exception" strings are error markers in msg.obj. Any
				// other string is treated as success, but the OOM toast below is shown in every
				// case.
				if (message.equals("IOException"))
					AppUtils.createMessageDialog(act, act.getString(R.string.btn_close)).show();
				else if (message.equals("Exception"))
						AppUtils.showToast(act.getString(R.string.pop_unknownerror), act, Toast.LENGTH_LONG);
				if (fragment.isAdded()) {
					AppUtils.showToast(act.getText(R.string.procman_cont_oom_popup), act, Toast.LENGTH_LONG);
				}
			}

		}
	}

	// Row view holder
	final static class ProcessRowHolder {
		TextView titleView;
		TextView memoryView;
		TextView statusView;
		TextView detailsView;
		ImageView icon;
		RelativeLayout rowLayout;
	}
	
	/**
	 * Custom array adapter for running processes
	 * 
	 */
	protected final class ProcessAdapter extends ArrayAdapter<ProcessEntry> {
		private final ArrayList<ProcessEntry> items;

		public ProcessAdapter(Context context,
				ArrayList<ProcessEntry> items) {
			super(context, R.layout.vw_row, items);
			this.items = items;
		}

		@Override
		public final View getView(int position, View convertView,
				ViewGroup parent) {

			View row = convertView;
			ProcessRowHolder holder = null;

			// Standard view recycling. A new row is inflated only when no row is recycled, and the
			// holder is cached in the tag so findViewById runs once per row.
			if (row == null) {
				row = inflater.inflate(R.layout.vw_row, null);

				holder = new ProcessRowHolder();
				holder.rowLayout = (RelativeLayout) row;
				holder.icon = (ImageView) row.findViewById(R.id.icon);
				holder.titleView = (TextView) row.findViewById(R.id.ptitle);
				holder.memoryView = (TextView) row.findViewById(R.id.pmem);
				holder.statusView = (TextView) row.findViewById(R.id.pstatus);
				holder.detailsView = (TextView) row.findViewById(R.id.pdetails);
				row.setTag(holder);

			} else {
				holder = (ProcessRowHolder) row.getTag();
			}

			ProcessEntry entry = items.get(position);
			// Null entries leave a recycled row showing its old content.
			if (entry != null)
				bindRow(entry, holder);
			return row;
		}

	}

	protected abstract void bindRow(ProcessEntry entry,
			ProcessRowHolder holder);

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		final View v = inflater.inflate(R.layout.frg_process_list, container,
				false);
		loadingView = (LinearLayout) v.findViewById(R.id.loading);
		emptyView = (TextView) v.findViewById(android.R.id.empty);
		
		return v;
	}
	
	@Override
    public final void onAttach(Activity activity) {
	    super.onAttach(activity);
	    // Depends on the host being MainActivity. Any other activity causes a ClassCastException
	    // here.
	    handler = ((MainActivity)activity).uiHandler;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Clears menu items added by the activity or other fragments, so only this fragment's menu
		// is shown.
		menu.clear();
		inflater.inflate(R.menu.process, menu);
		
		// The donate item is disabled only when the pro version is installed and the user is
		// licensed.
		if(LicenseChecker.pro && LicenseChecker.isPro()) {
			menu.findItem(R.id.m_pm_donate).setEnabled(false);
		}

	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.m_pm_help:
			getActivity().showDialog(7);
			break;
		case R.id.m_pm_settings:
			// Lets show the settings activity if the preferences menu button
			// was hit
			Intent intent = new Intent(context,
					AutoKillerPreferencesActivity.class);
			startActivity(intent);
			break;
		case R.id.m_pm_donate:
			AppUtils.openProVersionStore(context);
			break;
		case R.id.m_pm_refresh:
			// Refresh the process info when the refresh button was hit
			refreshProcessInfo2(true);
			AppUtils.sendMessageWhat(handler, 2);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onStart() {
		super.onStart();
		if (!AppConstants.IS_RELEASE)
			Log.v(AppConstants.TAG, "[ProcessListFragmentAbstract] - onStart");
	}

	/**
	 * Removes a process from the list
	 * @param entry
	 */
	protected final void removeProcess(ProcessEntry entry) {
		// Kills the process first, then removes its row and pings the host handler (what=2). A
		// failed kill still removes the row.
		AutoKillerUtils.killProcess(this.context, entry, true);
		adapter.remove(entry);
		AppUtils.sendMessageWhat(handler, 2);
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		this.context = getActivity();
        // The list is looked up here, so that listView is set before the adapter and listeners
        // are attached.
		listView = getListView();

	    if (Settings2.getInstance(context).forceEnglish) {
			AppUtils.setEnglishLocale(context);
		}

		activityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);

	    defaultIcon = getResources().getDrawable(R.drawable.icon_apps);

		packageManager = getActivity().getPackageManager();
		inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The adapter must exist before any refresh. refreshProcessInfo2 only sets pendingRefresh
		// while the adapter is null.
		items = new ArrayList<ProcessEntry>();
		adapter = new ProcessAdapter(getActivity(), items);
		setListAdapter(adapter);
		listView.setOnCreateContextMenuListener(this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				final Settings2 _settings = Settings2.getInstance(context);
				// With clickKill on, a row fades out over 250 ms and the process is killed when
				// the fade ends. With it off, a row click does nothing.
				if (_settings.clickKill) {
					Animation anim = AnimationUtils.loadAnimation(context,
							android.R.anim.fade_out);
					// Create callback listener to animate and refresh
					// the List
					anim.setDuration(250);

					final class RowAnimationListener implements
							Animation.AnimationListener {
						private final ProcessEntry entry;

						public RowAnimationListener(ProcessEntry entry) {
							this.entry = entry;
						}

						@Override
						public final void onAnimationEnd(
								Animation animation) {
							if (entry != null)
								removeProcess(entry);

						}
						@Override
						public final void onAnimationRepeat(
								Animation animation) {
						}

						@Override
						public final void onAnimationStart(
								Animation arg0) {
						}
					};
					// The position can be out of range if the list was rebuilt between layout and
					// click. The error is logged and the click is ignored.
					try {
						ProcessEntry entry = adapter.getItem(position);
						anim.setAnimationListener(new RowAnimationListener(
								entry));
						view.startAnimation(anim);
					} catch (IndexOutOfBoundsException e) {
						Log.e(AppConstants.TAG, "array doesn't have item arg2:" + position
								+ " size is:" + adapter.items.size(), e);
					}
				}
			}
		});

		AppUtils.sendMessageWhat(handler, 2);

		// Create and apply the animation to the layout view

		Animation anim = AnimationUtils.loadAnimation(context,
				R.anim.rolldown);
		// Each row starts its roll-down animation half an animation length after the previous row.
		LayoutAnimationController controller = new LayoutAnimationController(
				anim, .5f);
		listView.setAlwaysDrawnWithCacheEnabled(true);
		listView.setLayoutAnimation(controller);

	}

	/**
	 * Refreshes process info when the tab is viewed for the first time
	 */
	@Override
	public final void setUserVisibleHint(boolean isVisibleToUser) {
		if (!AppConstants.IS_RELEASE)
			Log.d(AppConstants.TAG, "[ProcessListFragmentAbstract] setUserVisibleHint is called with " + isVisibleToUser);
	    super.setUserVisibleHint(isVisibleToUser);
	    // The first time the tab is shown, this triggers a load. Later visits reload only if the
	    // list is empty and idle.
	    if (isVisibleToUser) {
	    	refreshProcessInfo2(false);
	    }
	}

	@Override
	public final void onResume() {
		super.onResume();
		if (!AppConstants.IS_RELEASE)
			Log.v(AppConstants.TAG, "[ProcessListFragmentAbstract] - onResume");
		// Replays a refresh that was requested while the adapter did not exist yet.
		if(pendingRefresh) {
			pendingRefresh = false;
			refreshProcessInfo2(false);
		}
	}

	@SuppressWarnings("unchecked")
	/**
	 * AsyncTask subclass for refreshing process info 
	 *
	 */
	final class ProcessRefreshTask extends AsyncTask {
		/*
		 * when the process info are being fetched This method display a loading
		 * indictor
		 */
		public ProcessRefreshTask() {
			listView.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}

		@Override
		protected final Object doInBackground(Object[] params) {
			// Skips the work when the fragment is not added or is being removed. The handler messages
			// at the end are still sent.
			if (!isAdded())
				return null;
			if(isRemoving())
				return null;
			try {
				items = new ArrayList<ProcessEntry>();
				
				if(showProcesses) {					
					runningProcesses = ProcessListProvider.getRunningProcesses(getActivity());
					
					if(runningProcesses != null) {
						for (Parcelable parcelable: runningProcesses) {
							String processName = null;
							// Entries may be framework RunningAppProcessInfo or provider
							// ProcessInfo. Any other type leaves processName null.
							if(parcelable instanceof ActivityManager.RunningAppProcessInfo)
								processName = ((ActivityManager.RunningAppProcessInfo) parcelable).processName;
							else if (parcelable instanceof ProcessListProvider.ProcessInfo) {
								ProcessListProvider.ProcessInfo tmp = ((ProcessListProvider.ProcessInfo) parcelable);
								processName = tmp.processName;
							}
							try {
								// Uses the app label when the process name matches a package.
								// Otherwise the raw process name is kept, for example
								// "com.x:remote".
								ApplicationInfo appInfo = packageManager.getApplicationInfo(processName, PackageManager.GET_META_DATA);
		            			processName = packageManager.getApplicationLabel(appInfo).toString();
			            	} catch(PackageManager.NameNotFoundException e) {
			            		Log.v(AppConstants.TAG, "App name not found: " + processName);
			            		// no process name found, using package name
			            	}
		            		synchronized(items) {
		            			items.add(new ProcessEntry(processName, parcelable));
		            		}
						}
					}
				}
				
				if(showServices) {
					// Returns at most 100 services.
					runningServices = activityManager.getRunningServices(100);
					if(runningServices != null) {
					for (ActivityManager.RunningServiceInfo service: runningServices) {
			           		final ActivityManager.RunningServiceInfo entry = service;
			           		String processName = entry.process;
			           		try {
			            		ApplicationInfo appInfo = packageManager.getApplicationInfo(entry.process, PackageManager.GET_META_DATA);
			            		processName = packageManager.getApplicationLabel(appInfo).toString();
			            	} catch(PackageManager.NameNotFoundException e) {
			            		Log.v(AppConstants.TAG, "App name not found: " + processName);
			            		// no process name found, using the process name
			            	}
		            		synchronized (items) {
		            			items.add(new ProcessEntry(processName, entry));
		            		}
					}
					} //if(services != null)
					
				} //if(mShowServices)
				
				// The result is discarded. When this package is missing, NameNotFoundException
				// goes to the outer catch, and the sort below is skipped.
				if(LicenseChecker.versionChecked)
					packageManager.getApplicationIcon(AppConstants.PACKAGE_NAME + ".pro");
				
				Log.i(AppConstants.TAG, items.size() + " processes recognized");
				
				// Sorts by OOM level or by name, according to the settings. This happens on the
				// background thread before the list is published.
				if (Settings2.getInstance(context).sortByImportance)
					Collections.sort(items, new ProcessEntry.OomComparator());
				else
					Collections.sort(items, new ProcessEntry.NameComparator());
			} catch (PackageManager.NameNotFoundException e) {
                final Tracker tracker = MyApplication.getTracker();
                tracker.send(new HitBuilders.EventBuilder().setCategory(EventNames.SYSTEM).setAction(EventNames.GENERAL).setLabel("Application not found - szorakozott PLFA: " + e.getMessage()+ " " + AutoKillerUtils.persistFlag(context,e.getMessage())).build());
				Log.e(AppConstants.TAG, "Application not found " + AutoKillerUtils.persistFlag(context, e.getMessage()), e);
			} catch (Exception e) {
				Log.e(AppConstants.TAG, "Error at getProcesses", e);
			}
			long curTime = System.currentTimeMillis();
			if (!AppConstants.IS_RELEASE)
				Log.i(AppConstants.TAG, "Time after setMemOom runOnUiThread: ".concat(Long.toString(System.currentTimeMillis() - curTime)));
			// Both messages are sent to the host handler even when loading failed.
			AppUtils.sendMessageWhat(handler, 2);
			AppUtils.sendMessageWhat(handler, 1);
			return null;

		}

		/**
		 * Updates the list and notifies the ListAdapter of change
		 */
		@Override
		protected final void onPostExecute(Object result) {
			// Clear the current arrayadapter
			adapter.clear();
			// iterate over the current process collection
			if (items != null && items.size() > 0) {
				synchronized (items) {
				for (ProcessEntry entry : items) {
					adapter.add(entry);
				}
				}
			} // if

			// Update the array adapter
			adapter.notifyDataSetChanged();
			
			// The empty view stays hidden here, since the constructor set it to GONE.
			listLoading = false;
			// When the thread is done, hide the indicator
			loadingView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}

		@Override
		protected final void onPreExecute() {
			listLoading = true;
			// Set when the task starts, not when it finishes, so a load in progress counts as
			// loaded.
			listLoadedOnce = true;
			AppUtils.sendMessageWhat(handler, 0);
		}

	}

	/**
	 * Starts a new process refresh task if the list was not loaded yet, if
	 * forced, or if the list is empty and not loading
	 * 
	 * @param force
	 *            whether to force a refresh or not
	 */
	private void refreshProcessInfo2(boolean force) {
        // Null adapter means views are not created yet. The request is deferred to onResume.
        if(adapter != null) {
            Log.d(AppConstants.TAG, "refreshProcessInfo() mIsListLoadedOnce: " + listLoadedOnce + " ,forceLoad: " + force + " ,mAdapter.isEmpty(): " + adapter.isEmpty() + " ,mListLoading: " + listLoading);
            // A forced refresh can run while another task is still loading, so two tasks may run
            // at the same time.
            if (!listLoadedOnce  || (force) || (adapter.isEmpty() && !listLoading )) {
                new ProcessRefreshTask().execute();
		    }
        } else {
        	pendingRefresh = true;
        	Log.d(AppConstants.TAG, "mAdapter was null!");
        }



	}

}
