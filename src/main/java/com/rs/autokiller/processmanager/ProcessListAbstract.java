/*
 * Base list screen that shows running app and/or service processes with their memory use and
 * oom_adj value, and lets subclasses act on them. startLoading runs a ProcessLoadRunnable on a
 * background thread and shows a progress dialog. getProcesses fills processList, sorts it, reads
 * per-process stats through one shell command in updateMemoryStats, then posts updateUiRunnable to
 * the UI thread. The list is shared between the loading thread and the UI, and loops over it lock
 * on the list object. Subclasses supply bindRow to fill each row; killProcess and setOomAdj act on
 * a chosen process and update the adapter.
 */
package com.rs.autokiller.processmanager;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ListView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.rs.autokiller.MainActivity_old;
import com.rs.autokiller.R;
import com.rs.autokiller.misc.AutoKillerPreferences;
import com.rs.autokiller.misc.AutoKillerUtils;
import com.rs.autokiller.misc.Settings2;
import com.rs.autokiller.processmanager.info.ProcessEntry;
import com.rs.ads.AppConstants;
import com.rs.ads.AppUtils;
import com.rs.ads.ShellRunner;
import com.rs.commonlib.misc.AppServices;
import com.rs.commonlib.misc.CommonUtils;

import processinfo.ProcessStat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public abstract class ProcessListAbstract extends ListActivity {
	protected Context mContext;
	
	protected ProcessListAdapter adapter;
	Handler mainHandler;
	ProgressDialog progressDialog = null;
	/**
	 * Holds ProcessEntry items; getProcesses replaces it with a fresh list on every load.
	 */
	ArrayList processList = null;
	ActivityManager activityManager;
	PackageManager packageManager;
	LayoutInflater mInflater;
	List runningProcesses;
	List runningServices;
	
	private Runnable loadRunnable;
	
	private final ShellRunner shellExecutor = ShellRunner.getInstance();
	
	private int killAction = 0;
	private int oomAction = 1;
	private int moreAction = 2;
	private int infoAction = 3;
	private int uninstallAction = 4;
	private int switchAction = 5;
	
	/**
	 * Which kinds of process getProcesses lists; onCreate may override both from intent extras.
	 */
	protected Boolean showAppProcesses = true;
	protected Boolean showServiceProcesses = false;
	
	/**
	 * Filled by the subclass before showing dialog id 1 and read by onCreateDialog and
	 * onPrepareDialog.
	 */
	protected CharSequence dialogTitle;
	protected CharSequence dialogMessage;
	protected Drawable dialogIcon;
	
	protected ProcessEntry selectedProcess;
	
	final Runnable updateUiRunnable = new UpdateUiRunnable(this);
	
	final Handler handler = new ProcessListHandler(this);
	
	/**
	 * Collects the running app and service processes, sorts them and
	 * fills in their memory statistics.
	 */
	static void getProcesses(ProcessListAbstract activity) {
		try {
			// A fresh list on each call, so items from the previous load are dropped; the sort,
			// the stat pass and the UI update all work on this new list.
			activity.processList = new ArrayList();
			if (activity.showAppProcesses) {
				activity.runningProcesses = activity.activityManager.getRunningAppProcesses();
				for (final ActivityManager.RunningAppProcessInfo info : (List<ActivityManager.RunningAppProcessInfo>) activity.runningProcesses) {
					String processName = info.processName;
					// Fallback icon. If the package lookup fails, this icon and the raw process
					// name are kept; if only the label lookup fails, the real icon is kept with
					// the raw name.
					Drawable icon = activity.getResources().getDrawable(R.drawable.ic_apps);
					try {
						icon = activity.packageManager.getApplicationIcon(info.processName);
						processName = activity.packageManager.getApplicationLabel(
								activity.packageManager.getApplicationInfo(info.processName, PackageManager.GET_META_DATA))
								.toString();
					} catch (final PackageManager.NameNotFoundException e) {
						Log.w(AppConstants.LOG_TAG, "App name not found: " + info.processName);
					}
					synchronized(activity.processList) {
						activity.processList.add(new ProcessEntry(processName, info));
					}
				}
			}
			if (activity.showServiceProcesses) {
				// Asks for at most 100 running services.
				activity.runningServices = activity.activityManager.getRunningServices(100);
				for (final ActivityManager.RunningServiceInfo info : (List<ActivityManager.RunningServiceInfo>) activity.runningServices) {
					String process = info.process;
					Drawable icon = activity.getResources().getDrawable(R.drawable.ic_apps);
					try {
						icon = activity.packageManager.getApplicationIcon(process);
						process = activity.packageManager.getApplicationLabel(
								activity.packageManager.getApplicationInfo(process, PackageManager.GET_META_DATA))
								.toString();
					} catch (final PackageManager.NameNotFoundException e) {
						Log.w(AppConstants.LOG_TAG, "App name not found: " + process);
					}
					synchronized(activity.processList) {
						activity.processList.add(new ProcessEntry(process, info));
					}
				}
			}
			Log.i(AppConstants.LOG_TAG, activity.processList.size() + " processes recognized");
			// The comparator is chosen from the alternateSorting setting on every load.
			if (Settings2.getInstance(activity.mContext).sortByImportance) {
				Collections.sort(activity.processList, new ProcessEntry.OomComparator());
			} else {
				Collections.sort(activity.processList, new ProcessEntry.NameComparator());
			}
		} catch (final Exception e) {
			// Any failure above is only logged and the method goes on, so memory stats and the UI
			// update still run on whatever was collected.
			Log.e(AppConstants.LOG_TAG, "Error at getProcesses", e);
		}
		final long startTime = System.currentTimeMillis();
		// Stats are read before the UI update is posted, so rows show memory and oom values when
		// first drawn.
		activity.updateMemoryStats();
		activity.runOnUiThread(activity.updateUiRunnable);
		if (!AppConstants.isRelease) {
			Log.i(AppConstants.LOG_TAG, "Time after setMemOom runOnUiThread: "
					+ Long.toString(System.currentTimeMillis() - startTime));
		}
		// Messages 2 and then 1 go to the parent's handler once the list is ready.
		AppUtils.sendMessageWhat(activity.mainHandler, 2);
		AppUtils.sendMessageWhat(activity.mainHandler, 1);
	}
	
	/**
	 * This is the method Android calls once the activity is starting.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		
		if (Settings2.getInstance(mContext).prefs.getBoolean("themeEnabled", false))
			CommonUtils.applyTheme(mContext);
		
		AppServices.getInstance().setContext(mContext);
		setContentView(R.layout.process_list);
		
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	// Extras override the defaults; a missing key keeps the same defaults, with apps shown
        	// and services hidden.
        	showAppProcesses = extras.getBoolean(AppConstants.PACKAGE_NAME+".AppProcesses", true);
        	showServiceProcesses = extras.getBoolean(AppConstants.PACKAGE_NAME+".ServiceProcesses", false);
        }
        
        
		// getParent() must be a MainActivity_old, so this screen only works hosted inside one;
		// otherwise the cast fails.
		mainHandler = ((MainActivity_old) getParent()).getHandler();
		activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		packageManager = getPackageManager();
		mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		processList = new ArrayList();
        // The adapter is built on the initial empty list.
        this.adapter = new ProcessListAdapter(this, this, processList);
        
        setListAdapter(adapter);
		registerForContextMenu(getListView());
		getListView().setOnItemClickListener(new ProcessItemClickListener(this));
		
		AppUtils.sendMessageWhat(mainHandler, 2);
		
		// Animations
		Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.rolldown);		
		// The 0.5f delay starts each row's animation half an animation duration after the previous
		// row's.
		LayoutAnimationController controller = new LayoutAnimationController(anim, 0.5f);
		ListView list = getListView();
		list.setAlwaysDrawnWithCacheEnabled(true);
		list.setLayoutAnimation(controller);
	}
	
	@Override
	protected void onStart() {	
		super.onStart();
		// The session opens here and closes in onStop; loading restarts on every onStart, so
		// returning to the screen refreshes the list.
		FlurryAgent.onStartSession(this, AppConstants.PACKAGE_NAME);
		
		// Start loading processes
		startLoading();
		
		// Flurry
		FlurryAgent.logEvent("processmanagerTabShown", null);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	    
    @Override
    protected Dialog onCreateDialog(int id) {
    	super.onCreateDialog(id);
    	AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
    	AlertDialog alert = null;
    	String flurryEvent = null;
    	
    	// Id 0 is the help dialog and id 1 the process details dialog built from the dialogTitle,
    	// dialogMessage and dialogIcon fields; any other id returns null.
    	switch(id) {
    	// Help
    	case 0:
    		flurryEvent = "helpDialogProcman";
    		dialogBuilder.setView(AppUtils.createHtmlScrollView(AutoKillerUtils.pmHelpText, this)).
    		setCancelable(false)
    		.setNeutralButton(getString(R.string.btn_close), new CancelDialogListener(this));
    		alert = dialogBuilder.create();
    		break;
        case 1:
        	flurryEvent = "moreDetailsDialogProcman";
        	dialogBuilder.setMessage(dialogMessage).setCancelable(false)
        	.setIcon(dialogIcon)
        	.setTitle(dialogTitle)
	    		.setNeutralButton(getString(R.string.btn_close), new MoreDetailsDialogListener(this));
        	alert = dialogBuilder.create();
            break;
        }
        
        if (flurryEvent != null)
			FlurryAgent.logEvent(flurryEvent, null);
        
        return alert;
    }
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    	super.onPrepareDialog(id, dialog);
    	
    	switch(id) {
    	// Managed dialogs are created once and then reused, so id 1 is refreshed here with the
    	// fields last set; without this it would keep the first process's details.
    	case 1:
			((AlertDialog) dialog).setMessage(dialogMessage);
			((AlertDialog) dialog).setIcon(dialogIcon);
			((AlertDialog) dialog).setTitle(dialogTitle);
		break;
    	}
    }
    
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.process, menu);
		return result;
	}
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		String metricsEvent = null;
		super.onOptionsItemSelected(item);
		
		switch (item.getItemId()) {
			case R.id.m_pm_refresh:
				metricsEvent = "refreshMenuProcman";
				// Starts a new background load, as onStart does.
				startLoading();
				AppUtils.sendMessageWhat(mainHandler, 2);
				break;
			case R.id.m_pm_settings:
				metricsEvent = "settingsMenuProcman";
				startActivity(new Intent(mContext, AutoKillerPreferences.class));
				break;
			case R.id.m_pm_help:
				metricsEvent = "helpMenuProcman";
				showDialog(0);
				break;
			case R.id.m_pm_donate:
				metricsEvent = "donateMenuProcman";
				try {
					// When no activity can handle the donate intent, the error is only logged.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.DONATE_URL)));
				} catch (ActivityNotFoundException anfe) {
					Log.e(AppConstants.LOG_TAG, "No browser installed", anfe);
				}
		}

		FlurryAgent.logEvent(metricsEvent, null);
		// The menu event is always reported as handled, whatever the item.
		return true;
	}
    
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	}	
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
		return super.onContextItemSelected(item);
	}	
	
	/**
	 * Kill given process, remove from active process list
	 */
	final protected void killProcess(ProcessEntry info) {
		try {
			// With CN mode on, the process is killed by pid through the shell; otherwise the
			// package is restarted through ActivityManager by process name. The popup wording
			// differs for each path.
			if (Settings2.getInstance(mContext).cnmodeEnabled) {
				shellExecutor.execute(String.format("kill -9 %s", info.pid), true);
				AppUtils.showShortToast(getString(R.string.pop_iskilledcn) + " " + 
						info.label, getApplicationContext());
			} else {
				activityManager.restartPackage(info.processName);
				AppUtils.showShortToast(info.label + " " + 
						getString(R.string.pop_iskilled), getApplicationContext());
			}

			// The row is removed only when the kill call did not throw; a failure skips removal
			// and is only logged.
			adapter.remove(info);
			AppUtils.sendMessageWhat(mainHandler, 2);
		} catch (final Exception e) {
			Log.e(AppConstants.LOG_TAG, "process " + info.processName + " could not be terminated");
		}
	}

	/** 
	 * Set the oom_adj value of the given process
	 */
	final protected void setOomAdj(final ProcessEntry info, final Integer oomValue) {
		

		// For pid 1234 and value -17 this runs echo "-17" > /proc/1234/oom_adj through the shell
		// executor.
		String stringValue = shellExecutor.execute(String.format("echo \"%d\" > /proc/%s/oom_adj", oomValue, info.pid), true);
		
		// The shown value is updated before the result is examined, so the row shows the new value
		// even when the write reports an error.
		info.oomAdj = oomValue;
		adapter.notifyDataSetChanged();
		
		if (stringValue == "IOException") {
			AppUtils.createMessageDialog(mContext, getString(R.string.btn_close)).show();
		} else if (stringValue == "Exception") {
			AppUtils.showToast(getString(R.string.pop_unknownerror), getApplicationContext(), Toast.LENGTH_LONG);
		}
		// Let the user know that this won't stick if the app is killed or restarted
		AppUtils.showToast(getText(R.string.procman_cont_oom_popup), mContext, Toast.LENGTH_LONG);
	}
	
	private void startLoading() {
		// Message 0 goes to the parent's handler before the load begins.
		AppUtils.sendMessageWhat(mainHandler, 0);
		
		// Get list of running processes in a separate thread
		loadRunnable = new ProcessLoadRunnable(this);
		// The load runs off the UI thread; the progress dialog shown next is indeterminate and
		// cancelable.
		new Thread(null, loadRunnable, "ProcessLoadBackground").start();
		// Setup progress dialog
		progressDialog = ProgressDialog.show(ProcessListAbstract.this,
				getString(R.string.dialog_pleasewait_title),
				getString(R.string.dialog_listing_processes), true, true);
	}
	
	/**
	 * Implemented by subclasses to fill one row's views from a ProcessEntry.
	 */
	protected abstract void bindRow(ProcessEntry info, ProcessRowHolder holder);
	
	/**
	 * Reads memory and oom_adj for all listed processes in one shell run. It builds one command
	 * line per process, parses the output into a map keyed by pid, then copies the values back
	 * into each ProcessEntry.
	 */
	final void updateMemoryStats() {
		
		final StringBuilder command = new StringBuilder();
		
		synchronized(processList) {
			for (final ProcessEntry info : (ArrayList<ProcessEntry>) processList) {
				try {
					// Entries with pid 0 are skipped and get no stats. For pid 1234 the line is
					// echo "1234"; followed by that process's memory and oom commands, then a
					// newline.
					if (info.pid != 0) {
						command.append("echo \"" + info.pid + "\";" + ProcessStat.memoryCommand(info.pid) + ";" + ProcessStat.oomCommand(info.pid) + "\n");
					}
				} catch (final ArrayIndexOutOfBoundsException e) {
					Log.e(AppConstants.LOG_TAG, "Array index out of bounds setMem1", e);
				} catch (final IndexOutOfBoundsException ie) {
					Log.e(AppConstants.LOG_TAG, "Array index out of bounds setMem1", ie);
				}
			}
		}
		
		// One call covers every process; each block of output is keyed by the pid text echoed
		// before it.
		final HashMap<String, ProcessStat> hashMap = 
				ProcessStat.readStats(command.toString());

		
		synchronized(processList) {
			for (final ProcessEntry info : (ArrayList<ProcessEntry>) processList) {
				try {
					// A process with no entry in the map keeps its previous memory and oomAdj
					// values.
					final ProcessStat tempStat = hashMap.get(Integer.toString(info.pid));
					if (tempStat != null) {
						try {
							// Fields are split on single spaces after trimming; a statm line with
							// fewer than two fields throws and is only logged, leaving memory
							// unchanged. Example: a resident size of 5120 pages becomes 5120 / 256 = 20
							// before MEMORY_FORMAT formats it.
							final String splitArr[] = tempStat.statm.trim().split(" ");

							// Memory in MB from the second statm field (resident 4 KB pages)
							info.memoryMb = ProcessEntry.SIZE_FORMAT.format(((float)Float.valueOf(splitArr[1]) / 256)).toString();
						} catch (final ArrayIndexOutOfBoundsException e) {
							Log.e(AppConstants.LOG_TAG, "Array index out of bounds setMem statm:" + tempStat.statm);
						} catch (final IndexOutOfBoundsException ie) { 
							Log.e(AppConstants.LOG_TAG, "Array index out of bounds setMem statm:" + tempStat.statm);
						}
						// oomAdj is copied even when the memory parse above failed; an empty reading
						// keeps the value read when the entry was made.
						if (tempStat.oomAdj != null && !tempStat.oomAdj.equals("")) {
							info.oomAdj = Integer.valueOf(tempStat.oomAdj);
						}
					}
				} catch (final ArrayIndexOutOfBoundsException e) {
					Log.e(AppConstants.LOG_TAG, "Array index out of bounds setMemOom");
				} catch (final IndexOutOfBoundsException ie) {
					Log.e(AppConstants.LOG_TAG, "Array index out of bounds setMemOom");
				}
			}
		}
	}

}
