/*
 * Base list page for running processes. loadProcesses starts a ProcessLoader on a new thread.
 * getProcesses gathers running app processes and, when enabled, running services, labels them with
 * app names and icons, sorts them, and posts uiUpdater to the UI thread. Subclasses supply
 * bindView to fill each row. The loading and loadPending flags gate new loads, and the shared
 * handler receives numeric codes around each load. Rows can be killed through removeProcess or
 * given a new oom_adj value through setOomAdj, which runs a root shell command.
 */
package com.rs.autokiller.processmanager;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.support.v4.view.Menu;
import android.support.v4.view.MenuItem;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rs.autokiller.MainActivity;
import com.rs.autokiller.R;
import com.rs.autokiller.misc.AutoKillerPreferencesActivity;
import com.rs.autokiller.misc.AutoKillerUtils;
import com.rs.autokiller.misc.Settings2;
import com.rs.autokiller.processmanager.info.ProcessEntry;
import com.rs.autokiller.ui.TabPagerAdapter;

import com.rs.ads.AppConstants;
import com.rs.ads.AppUtils;
import com.rs.ads.LicenseChecker;
import com.rs.ads.ShellRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class ProcessListFragmentAbstract extends ListFragment implements TabPagerAdapter.TitleSource {

	ListView listView;
	PullToRefreshListView pullList;
	LinearLayout loadingView;
	private TextView emptyView;
	protected final int type0 = 0;
	protected final int type1 = 1;
	protected final int type2 = 2;
	protected final int type3 = 3;
	protected final int type4 = 4;
	protected final int type5 = 5;
	/**
	 * These two flags choose what getProcesses collects: apps by default, with services off.
	 */
	protected Boolean showApps = true;
	protected Boolean showServices = false;

	/** The process we are currently dealing with. */
	protected ProcessEntry selected;

	/** The adapter which binds our data to the UI list. */
	protected ProcessAdapter adapter;

	/** The application's package manager. */
	PackageManager packageManager;

	/**
	 * Raw lists returned by ActivityManager in the last load; they are only read inside
	 * getProcesses.
	 */
	ActivityManager activityManager;
	List runningProcesses;
	List runningServices;
	/**
	 * Rebuilt on every load and null until onActivityCreated runs.
	 */
	ArrayList processes = null;
	LayoutInflater mInflater;
	Handler handler;
	protected Context mContext;

	private Runnable loaderThread;

	/**
	 * Set when a load starts and cleared when it ends; loadProcesses uses it to decide whether
	 * another load may begin.
	 */
	private boolean loading = false;
	boolean loadPending = false;


    private final String processPrefix = "pr";
	private final int timeout = 111;
	private final int pollInterval = 3;

	/**
	 * Posted to the UI thread at the end of every getProcesses call, whether collection succeeded
	 * or not.
	 */
	final Runnable uiUpdater = new ListUpdater(this);
	
	public final void refresh() {
		// Ignored while detached, because loadProcesses uses the adapter and views set up in
		// onActivityCreated.
		if (this.isAdded()) {
			loadProcesses(false, true);
		}
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	
        View view = inflater.inflate(R.layout.process_list,  container, false);
        pullList = (PullToRefreshListView) view.findViewById(R.id.pull_list);
        pullList.setOnRefreshListener(new RefreshListener(this));
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // mContext is set only here, so members that use it depend on onActivityCreated having
        // run.
        mContext = getActivity();
 
        if (Settings2.getInstance(mContext).prefs.getBoolean("processNoticeEnabled", false)) {
        	getActivity().showDialog(7);
        }
     

        // The cast requires the hosting activity to be MainActivity.
        handler = ((MainActivity)getActivity()).uiHandler;
        
        // Set up connections to the system utilities we'll need.
        activityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        packageManager = getActivity().getPackageManager();

        // The layout inflater to use.
        mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The collection of rows to be put together.
        processes = new ArrayList();

        // Create the main adapter for putting together the rows in the UI.
        adapter = new ProcessAdapter(this, getActivity(), processes);
        // The adapter gets the initial empty list. Later loads build new lists in getProcesses.
        setListAdapter(adapter);
 
        // The loading spinner and empty list message
        loadingView = (LinearLayout) getView().findViewById(R.id.loading);
        emptyView = (TextView) getView().findViewById(android.R.id.empty);
        listView = getListView();

        // Context menu for package items.
        registerForContextMenu(listView);

        // Onclick handling
        listView.setOnItemClickListener(new ItemClickListener(this));
        
        AppUtils.sendMessageWhat(handler, 2);
        
        // load animation
        Animation ani = AnimationUtils.loadAnimation(mContext,
                R.anim.rolldown);
        // A delay of 0.5 starts each row's rolldown animation half the animation's duration after
        // the previous row's.
        LayoutAnimationController cont = new LayoutAnimationController(
                ani, 0.5f);

        listView.setAlwaysDrawnWithCacheEnabled(true);
        listView.setLayoutAnimation(cont);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        
        // Reloads on every resume without forcing, so a load already running is normally not
        // repeated.
        if (this.isAdded()) {
        	loadProcesses(false, true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

 
    @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		
		// Empties whatever the menu already holds so only this page's entries remain.
		menu.clear();
		inflater.inflate(R.menu.process,menu);
		if (LicenseChecker.pro && LicenseChecker.isPro()) {
	    	  menu.findItem(R.id.m_pm_donate).setEnabled(false);
	      }

	}

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
	     case R.id.m_pm_refresh:  
	         // A forced reload starts a new thread even while an earlier one may still be running.
	         loadProcesses(true, true);
	         AppUtils.sendMessageWhat(handler, 2);
	         break;
	     case R.id.m_pm_settings: 
	         startActivity(new Intent(mContext, AutoKillerPreferencesActivity.class));
	         break;  
	     case R.id.m_pm_feedback: 
	         AutoKillerUtils.sendFeedback(mContext);
	         break;
	     case R.id.m_pm_help: 
	         getActivity().showDialog(7);
	         break;
	     case R.id.m_pm_donate: 
	    	 AppUtils.openProVersionStore(mContext);
		}
	    
	    // Every item, handled or not, returns the superclass result.
	    return super.onOptionsItemSelected(item);
		
	}

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return super.onContextItemSelected(item);
    }

    /**
     * Kill the process, remove it from the adapter and notify the activity.
     */
    protected final void removeProcess(ProcessEntry entry) {
        // The row is removed from the adapter as soon as killProcess returns.
        AutoKillerUtils.killProcess(mContext, entry, true);
        adapter.remove(entry);
        AppUtils.sendMessageWhat(handler, 2);
    }

    /**
     * Set the oomAdj value for the process and modify it.
     */
    protected final void setOomAdj(ProcessEntry entry, final Integer priority) {
    	 // Example: priority 15 for pid 1234 runs echo "15" > /proc/1234/oom_adj through the root
    	 // shell. The result goes to OomAdjCallback, while entry.oomAdj is set right away without
    	 // waiting for it.
    	 ShellRunner.getInstance().executeAsync(String.format("echo \"%d\" > /proc/%s/oom_adj", priority, entry.pid), new OomAdjCallback(this), true);
        entry.oomAdj = priority;
    }

    

    /**
     * Starts a background refresh of the process list.
     */
    
public final void loadProcesses(boolean force, boolean loadingVisible) {
        // A load starts when none is running, when forced, or when the list is empty with no
        // pending load and the page visible; otherwise nothing happens. Both flags are set to true
        // here before the thread starts.
        if (!loading || force || (adapter.isEmpty() && !loadPending && this.isVisible())) {

            loadPending = true;
            loading = true;

            AppUtils.sendMessageWhat(handler, 0);

            loaderThread = new ProcessLoader(this);

            // Each load gets its own thread, so with force two loaders can run at the same time.
            new Thread(null, loaderThread, "ProcessLoadBackground").start();

            // The list is hidden and the spinner shown only when asked. The empty message is
            // hidden either way.
            if (loadingVisible) {
                listView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
            }

            emptyView.setVisibility(View.GONE);

        }
    }

    /**
     * Collects the running apps and services, sorts them and hands the
     * result to the UI thread.
     */
    void getProcesses() {
        try {
            // A fresh list on each call, so the list object first handed to the adapter is not
            // modified here.
            processes = new ArrayList();
            if (showApps) {
                runningProcesses = activityManager.getRunningAppProcesses();
                if (runningProcesses != null) {
                    for (ActivityManager.RunningAppProcessInfo info : (List<ActivityManager.RunningAppProcessInfo>) runningProcesses) {
                        String processName = info.processName;
                        // The default icon and raw process name remain when the lookup fails. If
                        // only the label lookup fails, the app icon is kept with the raw name.
                        Drawable drawable = getResources().getDrawable(R.drawable.icon_apps);
                        try {
                            drawable = packageManager.getApplicationIcon(info.processName);
                            // 128 is PackageManager.GET_META_DATA.
                            processName = packageManager.getApplicationLabel(packageManager.getApplicationInfo(info.processName, 128))
                                    .toString();
                        } catch (PackageManager.NameNotFoundException e) {
                            Log.v(AppConstants.LOG_TAG, "App name not found: " + info.processName);
                        }
                        synchronized (processes) {
                            processes.add(new ProcessEntry(processName, info));
                        }
                    }
                }
            }
            if (showServices) {
                // At most 100 services are returned.
                runningServices = activityManager.getRunningServices(100);
                if (runningServices != null) {
                    for (ActivityManager.RunningServiceInfo info : (List<ActivityManager.RunningServiceInfo>) runningServices) {
                        String process = info.process;
                        Drawable drawable = getResources().getDrawable(R.drawable.icon_apps);
                        try {
                            drawable = packageManager.getApplicationIcon(process);
                            process = packageManager.getApplicationLabel(packageManager.getApplicationInfo(process, 128)).toString();
                        } catch (PackageManager.NameNotFoundException e) {
                            Log.v(AppConstants.LOG_TAG, "App name not found: " + process);
                        }
                        synchronized (processes) {
                            processes.add(new ProcessEntry(process, info));
                        }
                    }
                }
            }
            // When this check is on and the package is missing, the exception jumps to the outer
            // catch. Sorting is then skipped and the unsorted list is what uiUpdater receives.
            if (LicenseChecker.versionChecked) {
                // throws NameNotFoundException when the pro package is missing
                packageManager.getApplicationIcon(new StringBuilder(String.valueOf(AppConstants.PACKAGE_NAME)).append(".pro").toString());
            }
            Log.i(AppConstants.LOG_TAG,
                    new StringBuilder(String.valueOf(processes.size())).append(" processes recognized").toString());
            // The sort order follows the sortByImportance setting.
            if (Settings2.getInstance(mContext).sortByImportance) {
                Collections.sort(processes, new ProcessEntry.OomComparator());
            } else {
                Collections.sort(processes, new ProcessEntry.NameComparator());
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(AppConstants.LOG_TAG, "Application not found", e);
            StringBuilder builder = new StringBuilder("Application not found - szorakozott: ");
            String message = e.getMessage();
            SharedPreferences.Editor editor = Settings2.getInstance(mContext).prefs.edit();
            // Stores whether the exception message is longer than three characters under the key
            // szorakozott. The next lines reload settings and append the reloaded value to the
            // text passed to FlurryReporter.report.
            editor.putBoolean("szorakozott", message.length() > 3);
            editor.commit();
            com.flurry.android.FlurryReporter.report(builder.append(Settings2.getInstance(mContext).load(mContext).amusementShown).toString());
        } catch (Exception e) {
            // Any other failure is only logged, and the steps below still run.
            Log.e(AppConstants.LOG_TAG, "Error at getProcesses", e);
        }
        // This load is over, so the next refresh or resume may start another.
        loading = false;
        long currentTimeMillis = System.currentTimeMillis();
        // mContext still holds the activity when the page has been left; uiUpdater then does nothing.
        ((Activity) mContext).runOnUiThread(uiUpdater);
        // The timing covers only the runOnUiThread call, which returns right after posting when
        // called off the UI thread.
        if (!AppConstants.isRelease) {
            Log.i(AppConstants.LOG_TAG,
                    "Time after setMemOom runOnUiThread: "
                    + Long.toString(System.currentTimeMillis() - currentTimeMillis));
        }
        // Code 2 and then code 1 are sent after every load, even a failed one.
        AppUtils.sendMessageWhat(handler, 2);
        AppUtils.sendMessageWhat(handler, 1);
    }

	/**
	 * Subclasses decide how one ProcessEntry is shown in a row holder.
	 */
	protected abstract void bindRow(ProcessEntry tmp, RowViewHolder holder);

}
