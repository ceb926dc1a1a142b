package com.crittercism;

/**
 * <code>PageLoadTimeoutRunnable</code> implements <code>Runnable</code>.  Waits on a non-UI thread for the <code>FeedbackWebViewClient</code>'s page to load.
 */
final class PageLoadTimeoutRunnable implements Runnable {
  final FeedbackWebViewClient parent;
  
  PageLoadTimeoutRunnable(FeedbackWebViewClient parent) {
    this.parent = parent;
  }

  // //////////////// RUNNABLE INTERFACE //////////////// //
  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Runnable#run()
   */
  @Override
  public final void run() {
    // give the page 10 seconds to load
    try {
      // A fixed 10-second wait, counted from onPageStarted. An interrupt cuts it short, and the
      // check below runs anyway.
      Thread.sleep(10000L);
    } catch (InterruptedException e) {
      // just catch this
    } catch (Exception e) {
      String exceptionMessage = "Exception in onPageStarted: " + e.getClass().getName();
    }

    // perform UI stuff
    if (this.parent.pageLoading) {
      // pageLoading is read once, after the wait. A page that finished in time has already cleared
      // it, so no alert is shown.
      this.parent.activity.runOnUiThread(new PageLoadTimeoutUiRunnable(this));
    }
  }
}
