/*
 * Wraps a prepared AlertDialog builder so StartupTask can have the EULA dialog created and shown
 * on the UI thread from its background work.
 */
package com.rs.autokiller;

import androidx.appcompat.app.AlertDialog;

final class EulaShowRunnable implements Runnable {
    private final MainActivity activity;
    private final AlertDialog.Builder builder;

    EulaShowRunnable(MainActivity activity, AlertDialog.Builder builder) {
        this.activity = activity;
        this.builder = builder;
    }

    @Override
    public final void run() {
        this.builder.show();
    }


}
