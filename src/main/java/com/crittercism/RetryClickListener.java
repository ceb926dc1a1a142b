/*
 * Closes the alert and requests the feedback thread again through the activity's
 * loadFeedbackThread.
 */
package com.crittercism;

import android.content.DialogInterface;

/**
 * Handles when the user clicks the "retry" button.
 */
final class RetryClickListener implements DialogInterface.OnClickListener {
  final NewFeedbackItemDetailsActivity activity;
  
  RetryClickListener(NewFeedbackItemDetailsActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int id) {
    dialog.cancel();
    
    // No progress dialog is shown for this retry.
    activity.loadFeedbackThread();
  }
}
