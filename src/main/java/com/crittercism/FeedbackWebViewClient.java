/*
 * Tracks page loading for the feedback WebView and decides where clicked links go. onPageStarted
 * sets pageLoading and starts a PageLoadTimeoutRunnable thread, which shows a timeout alert after
 * ten seconds if the flag is still set. onPageFinished clears the flag and closes the activity's
 * progress dialog. Load errors close the dialog and show an alert leading back to the app. About
 * links open NotificationActivity, server links load in place, and any other link goes to an
 * outside viewer.
 */
package com.crittercism;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import crittercism.android.ServerSettings;

// //////////////// FEEDBACK WEB VIEW CLIENT //////////////// //
/**
 * <code>FeedbackWebViewClient</code> extends <code>WebViewClient</code>, which allows us to intercept data.
 * Links containing "/mobile/about" open the about page in a <code>NotificationActivity</code>.
 */
final class FeedbackWebViewClient extends WebViewClient {
  final NewFeedbackItemDetailsActivity activity;
  
  /**
   * Set on the UI thread and read by the timer thread, hence volatile.
   */
  volatile boolean pageLoading = false;
  
  FeedbackWebViewClient(NewFeedbackItemDetailsActivity activity) {
    super();
    
    this.activity = activity;
  }
  
  /*
   * (non-Javadoc)
   * 
   * @see android.webkit.WebViewClient#onPageFinished(android.webkit.WebView, java.lang.String)
   */
  @Override
  public final void onPageFinished(WebView view, String url) {
    this.pageLoading = false;

    if (this.activity.progressDialog != null) {
      if (this.activity.progressDialog.isShowing()) {
        this.activity.progressDialog.hide();
        
        this.activity.progressDialog.dismiss();
      }
    }

    super.onPageFinished(view, url);
  }

  /*
   * (non-Javadoc)
   * 
   * @see android.webkit.WebViewClient#onPageStarted(android.webkit.WebView, java.lang.String, android.graphics.Bitmap)
   */
  @Override
  public final void onPageStarted(WebView view, String url, Bitmap favicon) {
    this.pageLoading = true;
    
    // Each page start gets its own timer thread, which acts only if pageLoading is still true when
    // it wakes.
    Thread webViewLoadThread = new Thread(new PageLoadTimeoutRunnable(this));
    webViewLoadThread.start();
  }

  /*
   * (non-Javadoc)
   * 
   * @see android.webkit.WebViewClient#onReceivedError(android.webkit.WebView, int, java.lang.String, java.lang.String)
   */
  @Override
  public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    if (this.activity.progressDialog != null) {
      this.activity.progressDialog.dismiss();
    }
    
    try {
      // Passing true gives the alert a Back to App button instead of a retry button.
      this.activity.showAlert(true, "Error loading page!  Please check that your device is connected to the Internet and try again later");
    } catch (Exception e) {
      String errorLog = "EXCEPTION IN onReceivedError: " + e.getClass().getName();
      
      e.printStackTrace();
    }
    
    super.onReceivedError(view, errorCode, description, failingUrl);
  }
  
  /*
   * (non-Javadoc)
   * 
   * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView, java.lang.String)
   */
  @Override
  public final boolean shouldOverrideUrlLoading(WebView view, String url) {
    if (url.contains("/mobile/about")) {
      // open the about page
      Intent intent = new Intent(this.activity, NotificationActivity.class);

      intent.putExtra("com.crittercism.about_us", true);

      this.activity.startActivity(intent);

      return true;
    } else if (isServerUrl(url)) {
      return super.shouldOverrideUrlLoading(view, url);
    } else {
      // links to other sites open outside of the feedback page
      try {
        this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
      } catch (ActivityNotFoundException e) {
      }

      // The link is consumed even when no app can open it, so the WebView stays on server pages.
      return true;
    }
  }

  private static boolean isServerUrl(String url) {
    String base = ServerSettings.getBaseUrl();

    // Needs an exact match or a path under the base, so base + "/mobile/thread/7" matches but a
    // longer host sharing the prefix does not.
    return (url != null) && (base != null) && (url.equals(base) || url.startsWith(base + "/"));
  }
}
