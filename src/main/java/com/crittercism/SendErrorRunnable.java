package com.crittercism;

/**
 * Shows the alert for a failed request on the UI thread.
 */
final class SendErrorRunnable implements Runnable {

  final NewFeedbackItemDetailsActivity activity;
  SendErrorRunnable(NewFeedbackItemDetailsActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void run() {
    // internetFailed chooses both the message and whether the alert offers a retry or sends the
    // user back to the app.
    activity.showAlert(activity.internetFailed, activity.internetFailed ? "Error sending data!  Please check that your device is connected to the Internet and try again later" : "Error sending data!  Please try again later");
  }
}
