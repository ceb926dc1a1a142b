/*
 * Frees memory by killing processes one OOM category at a time until available memory rises above
 * a target. cleanPreset runs cleanCategory for categories 5, 4 and 3, in that order, against the
 * preset's high, mid and low targets, then sums the recovered megabytes and shows the total. Each
 * pass reloads the shared processes list first.
 */
package com.rs.autokiller.core;

import android.content.Context;
import android.os.Parcelable;
import android.util.Log;

import com.rs.autokiller.R;
import com.rs.autokiller.misc.AutoKillerUtils;
import com.rs.autokiller.processmanager.info.ProcessEntry;
import com.rs.ads.AppConstants;
import com.rs.ads.AppUtils;
import com.rs.common.util.ProcessListProvider;

import java.util.ArrayList;
import java.util.Iterator;

public final class RamCleaner {

    /**
     * Replaced by each loadProcesses call, and left partly filled if listing fails midway.
     */
    public ArrayList<ProcessEntry> processes;

    /**
     * Reads available memory before each step and stops once it exceeds targetMb; only processes
     * whose OOM level equals category are killed. With 300 MB free and a target of 350, it keeps
     * killing matching processes until a reading passes 350. It returns the gain since entry,
     * clamped at zero.
     */
    public final int cleanCategory(final Context context, final int category, final int targetMb) {
        final int before = com.rs.autokiller.autokiller.MemoryReader.getAvailableMemoryMb(context);
        Log.i(AppConstants.TAG, String.format("%d%s %s %s %d%s", before, "MB RAM before cleanup in category", category, "target mem:", targetMb, "MB"));
        loadProcesses(context);
        final Iterator<ProcessEntry> iterator = this.processes.iterator();
        while(iterator.hasNext()) {
            // stop once enough memory is free
            if(com.rs.autokiller.autokiller.MemoryReader.getAvailableMemoryMb(context) > targetMb)
                break;
            final ProcessEntry p = iterator.next();
            if(p.getOomLevel() == category) {
                AutoKillerUtils.killProcess(context, p, false);
                Log.i(AppConstants.TAG, "Cleanup terminated process: " + p.processName);
            }
        }
        // Waits briefly before the final reading; an interrupt only ends the wait early.
        try { Thread.sleep(200L); } catch(InterruptedException ignored) {}
        int recovered = com.rs.autokiller.autokiller.MemoryReader.getAvailableMemoryMb(context) - before;
        if(recovered < 0) {
            recovered = 0;
        }
        Log.i(AppConstants.TAG, recovered + "MB RAM recovered in category " + category);
        return recovered;
    }

    public final int cleanPreset(final Context context, final Preset preset) {
        // For the repository presets, targets fall from high to low, so once the first pass has
        // pushed memory above highTarget, the later passes find memory above their lower targets
        // at their first check and kill nothing.
        final int totalRecovered = this.cleanCategory(context, 5, preset.thresholds.highTarget) + this.cleanCategory(context, 4, preset.thresholds.midTarget) + this.cleanCategory(context, 3, preset.thresholds.lowTarget);
        AppUtils.showShortToast((CharSequence)String.format(context.getString(R.string.pop_x_mb_recovered), totalRecovered), context);
        return totalRecovered;
    }

    public final void loadProcesses(final Context context) {
        try {
            this.processes = new ArrayList<>();
            for(final Parcelable x : ProcessListProvider.getRunningProcesses(context)) {
                synchronized(this.processes) {
                    this.processes.add(new ProcessEntry(null, x));
                }
            }
        }
        catch(Exception e) {
            Log.e(AppConstants.TAG, "Error at getProcesses", e);
        }
    }

}
