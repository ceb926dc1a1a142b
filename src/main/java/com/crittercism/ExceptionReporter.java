package com.crittercism;

import android.app.Activity;

import com.crittercism.app.Crittercism;

/**
 * Reports an exception from a background thread. A failure while reporting is ignored so the
 * reporting thread never throws.
 */
final class ExceptionReporter implements Runnable {

  final Activity activity;
  // Able to report exceptions
  Exception exception = null;
  
  /**
   * Create an <code>ExceptionReporter</code> with an <code>Exception</code> to report.
   * 
   * @param activity The activity the exception came from.
   * @param exception The <code>Exception</code> to report.
   */
  public ExceptionReporter(Activity activity, Exception exception) {
    this.activity = activity;
    
    this.exception = null;
    this.exception = exception;
  }
  
  @Override
  public final void run() {
    try {
      Crittercism.getInstance().reportException(this.exception);
    } catch (Exception e) {
    }
  }


}
