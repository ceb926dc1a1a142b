/*
 * Reports how much memory a cleanup freed. When run, it subtracts a baseline taken earlier from
 * the current available megabytes, logs the gain, and shows a toast only when the gain is
 * positive. It then refreshes the widgets with a fresh reading.
 */
package com.rs.autokiller.core;

import android.content.Context;
import android.util.Log;

import com.rs.autokiller.R;
import com.rs.autokiller.misc.AutoKillerUtils;
import com.rs.ads.AppConstants;
import com.rs.ads.AppUtils;

public final class CleanupRunnable implements Runnable {
    final RamCleaner cleaner;
    final Context context;
    /**
     * Available memory in MB, measured by the caller before cleanup, that run subtracts from the
     * current reading.
     */
    final int before;

    public CleanupRunnable(final RamCleaner clr, final Context ctx, final int before) {
        this.cleaner = clr;
        this.context = ctx;
        this.before = before;
    }

    @Override
    public final void run() {
        int recovered = com.rs.autokiller.autokiller.MemoryReader.getAvailableMemoryMb(this.context) - this.before;
        // A drop in memory is clamped so the log and toast never report a loss; for example, 300
        // before and 290 now gives 0.
        if(recovered < 0)
            recovered = 0;
        Log.i(AppConstants.TAG, recovered + "MB RAM recovered");
        if(recovered > 0)
            AppUtils.showShortToast((CharSequence)String.format(this.context.getString(R.string.pop_x_mb_recovered), recovered), (Context)this.context);
        // Memory is read again here instead of reusing the earlier reading, so the widgets get the
        // value current at refresh time.
        AutoKillerUtils.refreshWidgets(this.context, com.rs.autokiller.autokiller.MemoryReader.getAvailableMemoryMb(this.context));
    }
}
