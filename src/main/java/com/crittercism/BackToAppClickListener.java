/*
 * Closes the alert and ends the activity with RESULT_CANCELED, returning the result intent built
 * as an Internet failure.
 */
package com.crittercism;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * Handles when the user clicks the "Back to App" button.
 */
final class BackToAppClickListener implements DialogInterface.OnClickListener {

  final NewFeedbackItemDetailsActivity activity;
  /**
   * Keeps the activity so the click can set its result and finish it.
   */
  BackToAppClickListener(NewFeedbackItemDetailsActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int id) {
    dialog.cancel();
    
    // Passing true sets the intent's internetFail extra to true.
    final Intent intent = activity.buildResultIntent(true);
    
    activity.setResult(Activity.RESULT_CANCELED, intent);
    activity.finish();
  }
}
