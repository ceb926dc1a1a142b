/*
 * Builds shell scripts for ten optional system tweaks and runs the enabled ones in the background,
 * once, until a stored flag says they were applied. applyIfNeeded checks the kernelSettingsApplied
 * flag in Settings2 and starts KernelTweakTask. The task joins the scripts whose kern switches are
 * on, passes them to ShellRunner in one call, shows a notification, sets the flag and reloads
 * settings. resetKernelSettings clears the flag, so the next applyIfNeeded runs the tweaks again.
 */
package com.rs.autokiller.misc;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.util.SparseArray;

import com.rs.ads.AppConstants;
import com.rs.ads.AppUtils;
import com.rs.ads.ShellRunner;
import com.rs.autokiller.R;

public final class KernelTweaks
{
	// Static
	
    public static Object lock = new Object();
    /**
     * Checked and cleared only inside synchronized(lock) at the end of doInBackground; if it is
     * false at that moment, no notify is sent.
     */
    public static boolean waitingForTweaks = false;
    /**
     * True from onPreExecute until the end of doInBackground; it is set without the lock when the
     * task starts and cleared under the lock when it ends.
     */
    public static boolean tweaksRunning = false;
    /**
     * Context used by the background task; each call to applyIfNeeded or resetKernelSettings
     * overwrites it, so a running task reads whichever context was stored last.
     */
    private static Context appContext;
    /**
     * Script text by tweak key 0 to 9, built once in the static block; doInBackground reads the
     * entries in its own order, not in key order.
     */
    private static final SparseArray<String> tweakScripts = new SparseArray<String>();
    /**
     * Number of scripts queued in the current run; it is only used to decide whether to show the
     * notification.
     */
    private static int appliedCount;
    /**
     * Each entry is a plain sh script; many steps test with [ -e ] before writing, so a missing
     * sysfs or proc file is skipped, while other steps write without a check.
     */
    static
    {
    	// CFQIO
    	tweakScripts.put(0, 
    			new StringBuilder().append("for i in /sys/block/*/queue;\n").append("do\n").append("if [ -e $i/optimal_io_size ]; then\n").append("echo 1024 > $i/optimal_io_size\n").append("fi;\n").append("if [ -e $i/read_ahead_kb ]; then\n").append("echo 256 > $i/read_ahead_kb\n").append("fi;\n").append("if [ -e $i/iosched/back_seek_max ]; then\n").append("echo 1000000000 > $i/iosched/back_seek_max\n").append("fi;\n").append("if [ -e $i/iosched/back_seek_penalty ]; then\n").append("echo 1 > $i/iosched/back_seek_penalty\n").append("if [ -e $i/iosched/slice_idle ]; then\n").append("echo 0 > $i/iosched/slice_idle\n").append("fi;\n").append("elif [ -e $i/iosched/fifo_batch ]; then\n").append("echo 1 > $i/iosched/fifo_batch\n").append("fi;\n").append("if [ -e $i/iosched/low_latency ]; then\n").append("echo 1 > $i/iosched/low_latency\n").append("fi;\n").append("done;\n").toString());
    	// SDREAD
    	tweakScripts.put(1, 
				new StringBuilder().append("if [ -e /sys/devices/virtual/bdi/179:0/read_ahead_kb ]\n").append("then\n").append("echo 2048 > /sys/devices/virtual/bdi/179:0/read_ahead_kb\n").append("else\n").append("mmcfolder=\"/sys/devices/platform/msm_sdcc.2/mmc_host/mmc1\"\n").append("cd $mmcfolder\n").append("folderlist=`ls -1`\n").append("mmcresult=`echo $folderlist | grep -o '\\bmmc1:\\w*' | sed 's/mmc1://'`\n").append("echo 2048 > /sys/devices/platform/msm_sdcc.2/mmc_host/mmc1/mmc1:$mmcresult/block/mmcblk0/queue/read_ahead_kb\n").append("fi;\n").toString());
    	// Remount
    	tweakScripts.put(2, 
				new StringBuilder().append("for k in $(cat /proc/mounts | busybox grep -E ' atime|,atime' | cut -d \" \" -f2)\n").append("do\n").append("sync\n").append("busybox mount -o remount,relatime $k\n").append("done;\n").append("for k in $(cat /proc/mounts | busybox grep '/dev/block' | cut -d \" \" -f2)\n").append("do\n").append("sync\n").append("busybox mount -o remount,noatime,nodiratime $k\n").append("done;\n").toString());  
    	// Memory
    	tweakScripts.put(3, 
				new StringBuilder().append("if [ -e /proc/sys/vm/swappiness ]; then\n").append("echo 50 > /proc/sys/vm/swappiness\n").append("fi;\n").append("if [ -e /proc/sys/vm/vfs_cache_pressure  ]; then\n").append("echo 10 > /proc/sys/vm/vfs_cache_pressure\n").append("fi;\n").append("echo 2048 > /proc/sys/kernel/msgmni\n").append("echo 64000 > /proc/sys/kernel/msgmax\n").append("echo 268435456 > /proc/sys/kernel/shmmax\n").append("echo 500 512000 64 2048 > /proc/sys/kernel/sem\n").toString());
    	// Scheduler
    	tweakScripts.put(4, 
				new StringBuilder().append("sysctl -w kernel.sched_latency_ns=5000000\n").append("sysctl -w kernel.sched_min_granularity_ns=1000000\n").append("sysctl -w kernel.sched_wakeup_granularity_ns=1000000\n").toString());
    	// Battery
    	tweakScripts.put(5, 
				new StringBuilder().append("if [ -e /proc/sys/vm/dirty_writeback_centisecs  ]; then\n").append("echo 2000 > /proc/sys/vm/dirty_writeback_centisecs\n").append("fi;\n").append("if [ -e /proc/sys/vm/dirty_expire_centisecs  ]; then\n").append("echo 1000 > /proc/sys/vm/dirty_expire_centisecs\n").append("fi;\n").append("if [ -e /proc/sys/vm/dirty_ratio   ]; then\n").append("echo 90 > /proc/sys/vm/dirty_ratio \n").append("fi;\n").append("if [ -e /proc/sys/vm/dirty_background_ratio    ]; then\n").append("echo 5 > /proc/sys/vm/dirty_background_ratio  \n").append("fi;\n").toString());
    	// Sleeper
    	tweakScripts.put(6, 
				new StringBuilder().append("busybox mount -t debugfs none /sys/kernel/debug  2>/dev/null\n").append("echo NO_NORMALIZED_SLEEPER > /sys/kernel/debug/sched_features  2>/dev/null\n").append("busybox umount /sys/kernel/debug\n").toString());
    	// UI
    	tweakScripts.put(7, 
				new StringBuilder().append("setprop windowsmgr.max_events_per_sec 60\n").toString());
    	// Network
    	tweakScripts.put(8, 
				new StringBuilder().append("setprop wifi.supplicant_scan_interval 30\n").append("setprop net.tcp.buffersize.default 4096,87380,174760,4096,16384,131072\n").append("setprop net.tcp.buffersize.wifi 4095,87380,174760,4096,16384,131072\n").append("setprop net.tcp.buffersize.umts 4094,87380,174760,4096,16384,131072\n").append("echo 262144 > /proc/sys/net/core/netdev_max_backlog\n").append("echo 262144 > /proc/sys/net/core/somaxconn\n").append("echo 65535 > /proc/sys/net/core/rmem_default\n").append("echo 131071 > /proc/sys/net/core/rmem_max\n").append("echo 65535 > /proc/sys/net/core/wmem_default\n").append("echo 131071 > /proc/sys/net/core/wmem_max\n").append("echo 4096 16384 131072 > /proc/sys/net/ipv4/tcp_wmem\n").append("echo 4096 87380 174760 > /proc/sys/net/ipv4/tcp_rmem\n").append("echo 15 > /proc/sys/net/ipv4/tcp_fin_timeout\n").append("echo 1200 > /proc/sys/net/ipv4/tcp_keepalive_time\n").append("echo 360000 > /proc/sys/net/ipv4/tcp_max_tw_buckets\n").append("echo 5 > /proc/sys/net/ipv4/tcp_reordering\n").append("echo 0 > /proc/sys/net/ipv4/tcp_slow_start_after_idle\n").append("echo 3 > /proc/sys/net/ipv4/tcp_syn_retries\n").append("echo 2 > /proc/sys/net/ipv4/tcp_synack_retries\n").append("echo 0 > /proc/sys/net/ipv4/tcp_timestamps\n").append("echo 1 > /proc/sys/net/ipv4/tcp_tw_recycle\n").append("echo 1 > /proc/sys/net/ipv4/tcp_tw_reuse\n").append("echo 0 > /proc/sys/net/ipv4/tcp_window_scaling\n").append("echo 0 > /proc/sys/net/ipv4/conf/all/accept_redirects\n").append("echo 0 > /proc/sys/net/ipv4/conf/default/accept_redirects\n").toString());
    	// Wifi
    	tweakScripts.put(9, 
				new StringBuilder().append("setprop wifi.supplicant_scan_interval 180\n").toString());
    }
    
	/**
	 * Does nothing when the in-memory flag is already true, so the tweaks run once until
	 * resetKernelSettings clears it; a flag written to preferences but not yet loaded is not seen
	 * here.
	 */
	public static void applyIfNeeded(Context context)
	{
		appContext = context;
        if (!Settings2.getInstance(context).kernelSettingsApplied)
        {
        	// Runs on the shared thread pool rather than AsyncTask's serial default executor, so
        	// it can overlap other AsyncTasks.
        	new KernelTweakTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
	
	public static void resetKernelSettings(Context context)
	{
		appContext = context;
    	// Writes through the singleton's preferences object and then reloads, so the in-memory
    	// kernelSettingsApplied becomes false too; apply() writes to disk asynchronously.
    	SharedPreferences.Editor editor = Settings2.getInstance(context).prefs.edit();
    	editor.putBoolean("kernelSettingsApplied", false);
    	editor.apply();
    	
    	Settings2.getInstance(appContext).load(appContext);
	}
    
    /**
     * Raw AsyncTask: parameters, progress and result are plain Object, and the result is always
     * null.
     */
    static final class KernelTweakTask extends AsyncTask
    {
		@Override
		protected final void onPreExecute() 
		{
			tweaksRunning = true;
			// Runs on the calling thread before doInBackground, so the count starts at 0 for each
			// execution.
			appliedCount = 0;
		}
		
		/**
		 * Appends each enabled script plus a newline in a fixed order: remount (key 2) first, then
		 * keys 0, 1 and 3 through 9. With only kern_remount and kern_mem on, orders holds scripts
		 * 2 then 3, and appliedCount ends at 2.
		 */
		@Override
		protected final Object doInBackground(Object[] arg0) 
		{
			// Get the orders
			StringBuilder orders = new StringBuilder();
			if (Settings2.getInstance(appContext).kernRemount)
			{
				Log.i(AppConstants.LOG_TAG, "Executing kernel tweak: REMOUNT");
				orders.append(tweakScripts.get(2)).append("\n");
				appliedCount++;
			}
			if (Settings2.getInstance(appContext).kernCfq)
			{
				Log.i(AppConstants.LOG_TAG, "Executing kernel tweak: CFQIO");
				orders.append(tweakScripts.get(0)).append("\n");
				appliedCount++;
			}
			if (Settings2.getInstance(appContext).kernSdread)
			{
				Log.i(AppConstants.LOG_TAG, "Executing kernel tweak: SDREAD");
				orders.append(tweakScripts.get(1)).append("\n");
				appliedCount++;
			}
			if (Settings2.getInstance(appContext).kernMem)
			{
				Log.i(AppConstants.LOG_TAG, "Executing kernel tweak: MEMORY");
				orders.append(tweakScripts.get(3)).append("\n");
				appliedCount++;
			}
			if (Settings2.getInstance(appContext).kernSched)
			{
				Log.i(AppConstants.LOG_TAG, "Executing kernel tweak: SCHEDULER");
				orders.append(tweakScripts.get(4)).append("\n");
				appliedCount++;
			}
			if (Settings2.getInstance(appContext).kernBat)
			{
				Log.i(AppConstants.LOG_TAG, "Executing kernel tweak: BATTERY");
				orders.append(tweakScripts.get(5)).append("\n");
				appliedCount++;
			}
			if (Settings2.getInstance(appContext).kernSleeper)
			{
				Log.i(AppConstants.LOG_TAG, "Executing kernel tweak: SLEEPER");
				orders.append(tweakScripts.get(6)).append("\n");
				appliedCount++;
			}
			if (Settings2.getInstance(appContext).kernUi)
			{
				Log.i(AppConstants.LOG_TAG, "Executing kernel tweak: UI");
				orders.append(tweakScripts.get(7)).append("\n");
				appliedCount++;
			}
			if (Settings2.getInstance(appContext).kernNetwork)
			{
				Log.i(AppConstants.LOG_TAG, "Executing kernel tweak: NETWORK");
				orders.append(tweakScripts.get(8)).append("\n");
				appliedCount++;
			}
			if (Settings2.getInstance(appContext).kernWifi)
			{
				Log.i(AppConstants.LOG_TAG, "Executing kernel tweak: WIFI");
				orders.append(tweakScripts.get(9)).append("\n");
				appliedCount++;
			}
			
			// Execute
			if (orders.length() > 0)
				ShellRunner.getInstance().execute(orders.toString(), true);
			
			// Show notification
			if (appliedCount > 0)
			{
				// Shown only when at least one script was queued; the text comes from app
				// resources.
				AppUtils.showNotification(appContext, appContext.getText(R.string.pop_system_tweaks_applied).toString());
			}
			
			// Save
			SharedPreferences.Editor editor = Settings2.getInstance(appContext).prefs.edit();
	    	// Set even when no tweak was enabled, so a run with every switch off still marks the
	    	// work as done, and later applyIfNeeded calls are skipped until a reset.
	    	editor.putBoolean("kernelSettingsApplied", true);
	    	editor.apply();
	    	
	    	// Reloads so the singleton's kernelSettingsApplied field matches the value just
	    	// written.
	    	Settings2.getInstance(appContext).load(appContext);
			
			// Done
			synchronized (lock)
			{
				// Cleared while holding lock, together with the waitingForTweaks check, so any
				// code that also synchronizes on lock sees both in one step.
				tweaksRunning = false;
				if (waitingForTweaks)
				{
					waitingForTweaks = false;
					lock.notify();
				}
			}
			return null;
		}

		/**
		 * Nothing runs on the UI thread after the work; the notification and the preference write
		 * both happen in doInBackground.
		 */
		@Override
		protected final void onPostExecute(Object result) 
		{
		}
    }
}
