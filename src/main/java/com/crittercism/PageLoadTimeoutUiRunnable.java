package com.crittercism;

/**
 * <code>PageLoadTimeoutUiRunnable</code> implements <code>Runnable</code>.  Closes the loading dialog and shows a timeout alert on the UI thread.
 */
final class PageLoadTimeoutUiRunnable implements Runnable {
  /**
   * parent.parent.activity reaches the activity through the timeout runnable and its web view
   * client.
   */
  final PageLoadTimeoutRunnable parent;
  
  PageLoadTimeoutUiRunnable(PageLoadTimeoutRunnable parent) {
    this.parent = parent;
  }
  
  /* (non-Javadoc)
   * @see java.lang.Runnable#run()
   */
  @Override
  public final void run() {
    try {
      // Runs on the UI thread, where the dialogs have to be touched.
      if (this.parent.parent.activity.progressDialog != null) {
        if (this.parent.parent.activity.progressDialog.isShowing()) {
          this.parent.parent.activity.progressDialog.hide();
        }
        
        this.parent.parent.activity.progressDialog.dismiss();
      }
      
      // true makes the alert send the user back to the app.
      this.parent.parent.activity.showAlert(true, "Connection timed out!  Please try again later.");
    } catch (Exception e) {
      String errorMessage = "EXCEPTION in runOnUiThread: " + e.getClass().getName();
    }
  }
}
