/*
 * Shows a pull-to-refresh list of running app processes and, optionally, running services.
 * Subclasses decide how each row looks through updateRow. Every load goes through
 * refreshProcessInfo2, which starts a ProcessLoadTask: the task gathers and labels entries off the
 * UI thread into the processes field, sorts them, and then copies them into ProcessAdapter on the
 * UI thread. The adapter only exists after onActivityCreated, so a refresh asked for earlier sets
 * pendingRefresh and runs in onResume. Progress goes to the activity's handler as small integer
 * messages, and replies to priority changes come back through ProcessMessageHandler.
 */
package com.rs.autokiller.ui.processmanager;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rs.autokiller.MainActivity;
import com.rs.autokiller.R;
import com.rs.autokiller.misc.AutoKillerPreferencesActivity;
import com.rs.autokiller.ui.TabPagerAdapter;
import com.rs.autokiller.misc.AutoKillerUtils;
import com.rs.autokiller.misc.Settings2;
import com.rs.autokiller.processmanager.info.ProcessEntry;
import com.rs.autokiller.MyApplication;
import com.rs.ads.AppConstants;
import com.rs.ads.AppUtils;
import com.rs.ads.EventNames;
import com.rs.ads.LicenseChecker;
import com.rs.ads.ShellRunner;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import o.ItemClickListener;
import o.RefreshListener;

public abstract class ProcessListFragmentAbstract extends SherlockListFragment implements TabPagerAdapter.TitleSource
{
	/**
	 * Byte deltas read only by decodeString; each call reads its own run starting at a given
	 * index.
	 */
	private static final byte[] encodedStrings = { -2, 5, 7, -79, 2, 3, 63, -66, -2, 30, -30, 15, 65, 2, -3, -12, -52, -10, 78, -68, 64, 0, -2, -14, 2, 3, 6, -2, 15, -51, 47, 0, -4, -3, -6, -2, 19, -11, 6, -1, -37, 37, -8, 9, 13, -10, 14, -3, -6, -5, -54, 53, 12, -1, 6, -15,
			9, 6, -70, 66, -3, -63, 19, 47, 0, -4, -3, -6, -2, 19, -11, 6, -1, -37, 37, -8, 9, 80, 2, -3, -12, 2, 14, 0, -14, 14, -83, 82, -13, -2, 12, -8, 7, -5, 17, -21, -1, 13, -10, 14, -3, -6, -5, -54, 53, 12, -1, 6, -15, 9, 6, -70, 66, -3, -63, 34, 17, 2, 8,
			-10, 6, -2, -24, 20, 13, -13, 6, -2, 13, 2 };

	public static int flagOff = 0;
	public static int flagOn = 1;
	/** Group of the process page's context items; the service page uses its own. */
	public static final int contextMenuGroup = 1;
	public ProcessEntry selectedProcess;
	public Context mContext;
	public ProcessAdapter adapter;
	protected final int codeZero = 0;
	protected final int codeOne = 1;
	protected final int codeTwo = 2;
	protected final int codeThree = 3;
	protected final int codeFour = 4;
	protected final int codeFive = 5;
	/**
	 * Subclasses set these two flags to choose whether a load collects app processes, running
	 * services, or both.
	 */
	protected Boolean loadProcesses = true;
	protected Boolean loadServices = false;
	protected Drawable defaultIcon;
	protected PackageManager packageManager;
	private TextView emptyView;
	private LinearLayout loadingLayout;
	private ListView listView;
	private PullToRefreshListView pullToRefreshList;
	private ActivityManager activityManager;
	private LayoutInflater mInflater;
	/**
	 * Holds the list built by the latest load; it is replaced with a new list each time
	 * doInBackground runs.
	 */
	private ArrayList<ProcessEntry> processes = null;
	private List<ActivityManager.RunningAppProcessInfo> runningProcesses;
	private List<ActivityManager.RunningServiceInfo> runningServices;
	/**
	 * Set when a load starts; refreshProcessInfo2 will not reload a filled list without forceLoad
	 * unless this is still false.
	 */
	private boolean listLoadedOnce = false;
	/**
	 * True from onPreExecute until onPostExecute, so a request made while the list is still empty
	 * does not start a second load.
	 */
	private boolean listLoading = false;
	private Handler uiHandler;
	/**
	 * Records a refresh asked for while adapter was still null; onResume clears it and runs that
	 * refresh.
	 */
	private boolean pendingRefresh;

	/**
	 * Fills the recycled row views of viewHolder for one entry; called from ProcessAdapter.getView
	 * for every visible non-null item.
	 */
	protected abstract void updateRow (ProcessEntry processInfo, ViewHolder viewHolder);

	/**
	 * Static accessor for the pull list, used to end the pull-to-refresh spinner once a load
	 * finishes.
	 */
	public static PullToRefreshListView getRefreshList(ProcessListFragmentAbstract processListFragment)
	{
		return processListFragment.pullToRefreshList;
	}

	@Override
	public void setUserVisibleHint(boolean isVis)
	{
		if (!AppConstants.IS_RELEASE) Log.d(AppConstants.LOG_TAG, "[ProcessListFragmentAbstract] setUserVisibleHint is called with " + isVis);
		super.setUserVisibleHint(isVis);
		// Becoming visible starts a load that is not forced, so it only runs if the list was never
		// loaded or is empty and idle.
		if (isVis)
		{
			refreshProcessInfo2(false, true);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.frg_process_list, container, false);
		pullToRefreshList = (PullToRefreshListView) v.findViewById(R.id.pull_list);
		// The listener receives this fragment so that a pull gesture can call back into it to
		// reload.
		pullToRefreshList.setOnRefreshListener(new RefreshListener(this));
		loadingLayout = (LinearLayout) v.findViewById(R.id.loading);
		emptyView = (TextView) v.findViewById(android.R.id.empty);
		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// The cast requires the host to be MainActivity; every later status message goes to that
		// activity's handler.
		uiHandler = ((MainActivity) activity).uiHandler;
	}

	@Override
	public void onActivityCreated(Bundle bundle)
	{
		super.onActivityCreated(bundle);
		mContext = getActivity();
		listView = getListView();
		if (Settings2.getInstance(mContext).prefs.getBoolean("tutorialPending", false))
		{
			getActivity().showDialog(7);
		}
		// "activity" and "layout_inflater" are the system service names also held in
		// Context.ACTIVITY_SERVICE and Context.LAYOUT_INFLATER_SERVICE.
		activityManager = (ActivityManager) getActivity().getSystemService("activity");
		defaultIcon = getResources().getDrawable(R.drawable.icon_apps);
		packageManager = getActivity().getPackageManager();
		mInflater = (LayoutInflater) getActivity().getSystemService("layout_inflater");
		processes = new ArrayList<ProcessEntry>();
		// The adapter keeps this first list as its backing store; later loads build their own
		// lists and copy them in.
		adapter = new ProcessAdapter(getActivity(), R.layout.vw_row, processes);
		setListAdapter(adapter);
		registerForContextMenu(listView);
		listView.setOnItemClickListener(new ItemClickListener(this));
		AppUtils.sendMessageWhat(uiHandler, 2);
		Animation rollDownAnim = AnimationUtils.loadAnimation(mContext, R.anim.rolldown);
		// Each row starts its roll-down animation half of one row's duration after the row before
		// it.
		LayoutAnimationController controller = new LayoutAnimationController(rollDownAnim, 0.5f);
		listView.setAlwaysDrawnWithCacheEnabled(true);
		listView.setLayoutAnimation(controller);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		if (!AppConstants.IS_RELEASE) Log.v(AppConstants.LOG_TAG, "[ProcessListFragmentAbstract] - onStart");
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (!AppConstants.IS_RELEASE) Log.v(AppConstants.LOG_TAG, "[ProcessListFragmentAbstract] - onResume");
		if (pendingRefresh)
		{
			pendingRefresh = false;
			refreshProcessInfo2(false, true);
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		// Clearing first leaves only this fragment's process menu, even if the activity or other
		// fragments added items.
		menu.clear();
		inflater.inflate(R.menu.process, menu);
		if ((LicenseChecker.pro) && (LicenseChecker.isPro()))
		{
			menu.findItem(R.id.m_pm_donate).setEnabled(false);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case R.id.m_pm_donate:
			AppUtils.openProVersionStore(mContext);
			break;
		case R.id.m_pm_refresh:
			// A menu refresh is forced and shows the loading layout, so it reloads even when the
			// list is already filled.
			refreshProcessInfo2(true, true);
			AppUtils.sendMessageWhat(uiHandler, 2);
			break;
		case R.id.m_pm_settings:
			startActivity(new Intent(mContext, AutoKillerPreferencesActivity.class));
			break;
		case R.id.m_pm_help:
			getActivity().showDialog(7);
			break;
		}
		// Always passes on to super, so the item is still reported as unhandled after the action
		// runs.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem)
	{
		return super.onContextItemSelected(menuItem);
	}

	public final void removeProcess (ProcessEntry processInfo)
	{
		// Ends the process through AutoKillerUtils, then drops its row from the adapter without
		// starting a full reload.
		AutoKillerUtils.killProcess(mContext, processInfo, true);
		adapter.remove(processInfo);
		AppUtils.sendMessageWhat(uiHandler, 2);
	}

	public final void setProcessPriority (ProcessEntry processInfo, Integer value) throws IllegalAccessException, NoSuchFieldException
	{
		// Builds a command by filling the decoded template with the new value and the process id,
		// in that order.
		String renice = String.format(decodeString(-6, 0, 29), value, processInfo.pid);
		ProcessMessageHandler handler = new ProcessMessageHandler();
		ShellRunner.getInstance().executeAsync(renice, handler, true);
		// The new priority is stored before ShellRunner replies; ProcessMessageHandler then redraws
		// the list and reports the result.
		processInfo.oomAdj = value;
	}

	public final void refreshProcessInfo2 (boolean forceLoad, boolean showLoadingLayout)
	{
		if (adapter != null)
		{
			Log.d(AppConstants.LOG_TAG, "refreshProcessInfo() mIsListLoadedOnce: " + listLoadedOnce + " ,forceLoad: " + forceLoad + " ,mAdapter.isEmpty(): " + adapter.isEmpty() + " ,mListLoading: "
					+ listLoading);
			// Loads when nothing has loaded yet, when forced, or when the list is empty and no
			// load is running. Example: after a load that returned no entries, a visibility change
			// with forceLoad false still reloads, because adapter.isEmpty() is true and
			// listLoading is false.
			if ((!listLoadedOnce || forceLoad || (adapter.isEmpty() && !listLoading)))
			{
				new ProcessLoadTask(showLoadingLayout).execute();
			}
		}
		else
		{
			// adapter is null until onActivityCreated, so the request is kept and run from
			// onResume.
			pendingRefresh = true;
			Log.d(AppConstants.LOG_TAG, "mAdapter was null!");
		}
	}

	// decodes a string stored in encodedStrings
	private static String decodeString (int param, int code, int offset)
	{
		// The output has param + 34 bytes; for example, param -6 gives 28. The first byte is
		// offset + 72, and each later byte adds the next delta from encodedStrings, starting at
		// index code, to a running total.
		int i = 0;
		int t = offset + 72;
		byte[] enc = encodedStrings;
		byte[] dec = new byte[param + 34];
		if (enc == null)
			t = dec.length + code++;
		dec[i] = (byte) t;
		++i;
		while (i < dec.length)
		{
			byte c = enc[code];
			++code;
			t += c;
			dec[i] = (byte) t;
			++i;
		}
		return new String(dec, 0);
	}

	// throws any throwable without the compiler requiring it to be declared
	private static <T extends Throwable> RuntimeException rethrow (Throwable thrown) throws T
	{
		// The unchecked cast lets a checked exception escape without being declared. The
		// RuntimeException return type lets callers write throw rethrow(...) so the compiler sees
		// that the path ends.
		throw (T) thrown;
	}

	final class ProcessLoadTask extends AsyncTask<Object, Object, Object>
	{
		public ProcessLoadTask(boolean showLoadingLayout)
		{
			// The constructor runs on the thread that creates the task, so these view changes
			// happen before the background work starts.
			if (showLoadingLayout)
			{
				listView.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.VISIBLE);
			}
			emptyView.setVisibility(View.GONE);
		}

		@Override
		protected void onPreExecute()
		{
			listLoading = true;
			listLoadedOnce = true;
			AppUtils.sendMessageWhat(uiHandler, 0);
		}

		@Override
		protected Object doInBackground(Object... args)
		{
			// Stops early if the fragment has been detached or is being removed, because the loop
			// needs its activity and services.
			if ((!isAdded()) || (isRemoving())) return null;
			try
			{
				// A new list keeps the adapter's backing list untouched while the background
				// thread fills this one.
				processes = new ArrayList<ProcessEntry>();
				if (loadProcesses)
				{
					runningProcesses = activityManager.getRunningAppProcesses();
					if (runningProcesses != null)
					{
						for (ActivityManager.RunningAppProcessInfo runningProcess : runningProcesses)
						{
							String processName = runningProcess.processName;
							try
							{
								Object appInfo;
								try
								{
									// The reflective call wraps failures in
									// InvocationTargetException, so the catch rethrows its cause.
									// A PackageManager.NameNotFoundException then reaches the
									// inner catch, and the entry keeps its raw process name.
									appInfo = Class.forName(decodeString(-1, 97, 25)).getMethod(decodeString(-16, 27, 31), String.class, int.class).invoke(packageManager, runningProcess.processName, 128);
								}
								catch (Throwable e)
								{
									throw ProcessListFragmentAbstract.<Exception>rethrow(e.getCause());
								}
								CharSequence displayName;
								try
								{
									// The result of the first call is passed on to get the display
									// label, which replaces the process name.
									displayName = (CharSequence) Class.forName(decodeString(-1, 97, 25)).getMethod("getApplicationLabel", Class.forName(decodeString(0, 44, 25))).invoke(packageManager, appInfo);
								}
								catch (Throwable e)
								{
									throw ProcessListFragmentAbstract.<Exception>rethrow(e.getCause());
								}
								processName = displayName.toString();
							}
							catch (PackageManager.NameNotFoundException e)
							{
								Log.v(AppConstants.LOG_TAG, "App name not found: " + runningProcess.processName);
							}
							synchronized (processes)
							{
								processes.add(new ProcessEntry(processName, runningProcess));
							}
						}
					}
				}
				if (loadServices)
				{
					// At most 100 running services are asked for.
					runningServices = activityManager.getRunningServices(100);
					if (runningServices != null)
					{
						for (ActivityManager.RunningServiceInfo runningService : runningServices)
						{
							String processName = runningService.process;
							try
							{
								Object appInfo;
								try
								{
									appInfo = Class.forName(decodeString(-1, 97, 25)).getMethod(decodeString(-16, 27, 31), String.class, int.class).invoke(packageManager, processName, 128);
								}
								catch (Throwable e)
								{
									throw ProcessListFragmentAbstract.<Exception>rethrow(e.getCause());
								}
								CharSequence displayName;
								try
								{
									displayName = (CharSequence) Class.forName(decodeString(-1, 97, 25)).getMethod("getApplicationLabel", Class.forName(decodeString(0, 44, 25))).invoke(packageManager, appInfo);
								}
								catch (Throwable e)
								{
									throw ProcessListFragmentAbstract.<Exception>rethrow(e.getCause());
								}
								processName = displayName.toString();
							}
							catch (PackageManager.NameNotFoundException e)
							{
								Log.v(AppConstants.LOG_TAG, "App name not found: " + processName);
							}
							synchronized (processes)
							{
								processes.add(new ProcessEntry(processName, runningService));
							}
						}
					}
				}
				// Runs one more reflective lookup by package name; a NameNotFoundException from it
				// is not caught per entry and goes to the outer catch.
				if (LicenseChecker.versionChecked)
				{
					PackageManager mPackageManager = packageManager;
					String packageName = AppConstants.PACKAGE_NAME + "." + decodeString(-32, 129, 40) + "o";
					try
					{
						Class.forName(decodeString(-1, 97, 25)).getMethod("getApplicationIcon", String.class).invoke(mPackageManager, packageName);
					}
					catch (Throwable e)
					{
						throw ProcessListFragmentAbstract.<Exception>rethrow(e.getCause());
					}
				}

				Log.i(AppConstants.LOG_TAG, processes.size() + decodeString(-13, 77, -40));
				//sort the list
				if (Settings2.getInstance(mContext).sortByImportance)
					Collections.sort(processes, new ProcessEntry.OomComparator());
				else
					Collections.sort(processes, new ProcessEntry.NameComparator());
			}
			catch (PackageManager.NameNotFoundException e)
			{
				Tracker reporter = MyApplication.getTracker();
				String category = EventNames.SYSTEM;
				String action = EventNames.GENERAL;
				StringBuilder reportMessage = new StringBuilder("Application not found - szorakozott PLFA: ").append(e.getMessage()).append(" ");
				String errorMessage = e.getMessage();
				SharedPreferences.Editor editor = Settings2.getInstance(mContext).prefs.edit();
				// Stores true under "szorakozott" when the exception message is longer than three
				// characters; for example, "abcd" gives true and "abc" gives false.
				editor.putBoolean("szorakozott", errorMessage.length() > 3);
				editor.commit();
				// The report text joins the fixed prefix, the exception message and the flag
				// just stored, read back through Settings2.
				reporter.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(reportMessage.append(Settings2.getInstance(mContext).load(mContext).amusementShown).toString()).build());
				Log.e(AppConstants.LOG_TAG, "Application not found " + AutoKillerUtils.persistFlag(mContext, e.getMessage()), e);
			}
			catch (Exception e)
			{
				Log.e(AppConstants.LOG_TAG, "Error at getProcesses", e);
			}
			long startTime = System.currentTimeMillis();
			if (!AppConstants.IS_RELEASE) Log.i(AppConstants.LOG_TAG, "Time after setMemOom runOnUiThread: " + Long.toString(System.currentTimeMillis() - startTime));
			// Both messages are posted even when loading failed, so the activity is always told
			// that the load has ended.
			AppUtils.sendMessageWhat(uiHandler, 2);
			AppUtils.sendMessageWhat(uiHandler, 1);
			return null;
		}

		@Override
		protected void onPostExecute(Object result)
		{
			// Clearing empties the adapter's backing list, which is no longer the list built by
			// doInBackground, so the new entries are not lost.
			adapter.clear();
			if (processes != null && processes.size() > 0)
			{
				// Locks on the same list object that the background loop locked while adding.
				synchronized (processes)
				{
					for (ProcessEntry processInfo : processes)
						adapter.add(processInfo);
				}
			}
			adapter.notifyDataSetChanged();
			listLoading = false;
			loadingLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			// Ends the pull spinner and shows the list again whether the load succeeded or not.
			getRefreshList(ProcessListFragmentAbstract.this).onRefreshComplete();
		}
	}

	public final class ProcessAdapter extends ArrayAdapter<ProcessEntry>
	{
		private final ArrayList<ProcessEntry> items;

		/**
		 * Static access to the backing list, the same object passed to the constructor.
		 */
		public static ArrayList getItems(ProcessAdapter processAdapter)
		{
			return processAdapter.items;
		}

		public ProcessAdapter(Context context, int resId, ArrayList<ProcessEntry> list)
		{
			// The row layout is always vw_row, whatever resId is passed.
			super(context, R.layout.vw_row, list);
			items = list;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent)
		{
			View v = convertView;
			ViewHolder viewHolder = null;
			// New rows are inflated once and tagged with their holder; recycled rows reuse that
			// holder, so findViewById is not repeated while scrolling.
			if (v == null)
			{
				LayoutInflater vi = mInflater;
				v = vi.inflate(R.layout.vw_row, null);
				viewHolder = new ViewHolder();
				viewHolder.rowLayout = (RelativeLayout) v;
				viewHolder.iconView = (ImageView) v.findViewById(R.id.icon);
				viewHolder.titleView = (TextView) v.findViewById(R.id.ptitle);
				viewHolder.memView = (TextView) v.findViewById(R.id.pmem);
				viewHolder.statusView = (TextView) v.findViewById(R.id.pstatus);
				viewHolder.detailsView = (TextView) v.findViewById(R.id.pdetails);
				v.setTag(viewHolder);
			}
			else
				viewHolder = (ViewHolder) v.getTag();
			// Reads from the backing list directly, using the same position numbering the adapter
			// uses.
			ProcessEntry process = items.get(position);
			if (process != null)
				updateRow(process, viewHolder);
			return v;
		}
	}

	public static final class ViewHolder
	{
		TextView titleView;
		RelativeLayout rowLayout;
		ImageView iconView;
		TextView memView;
		TextView statusView;
		TextView detailsView;

		ViewHolder()
		{
		}
	}

	public final class ProcessMessageHandler extends Handler
	{
		ProcessMessageHandler()
		{
		}

		@Override
		public final void handleMessage (Message msg)
		{
			// Only output messages from ShellRunner are acted on; any other message is ignored.
			if (msg.what == ShellRunner.MSG_OUTPUT)
			{
				String errorType = (String) msg.obj;
				// Redraws the rows so a priority value stored earlier is shown as it now stands.
				adapter.notifyDataSetChanged();
				if (errorType == "IOException")
				{
					AppUtils.createMessageDialog(mContext, getString(R.string.btn_close)).show();
				}
				else if (errorType == "Exception")
				{
					AppUtils.showToast(getString(R.string.pop_unknownerror), getActivity(), Toast.LENGTH_LONG);
				}
				// The extra popup is shown only while the fragment is attached, since getText
				// needs its resources.
				if (isAdded())
					AppUtils.showToast(getText(R.string.procman_cont_oom_popup), mContext, Toast.LENGTH_LONG);
			}
		}
	}
}
