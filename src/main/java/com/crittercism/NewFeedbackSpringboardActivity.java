/*
 * Shows a web-based feedback springboard page in a WebView and turns taps on certain links into
 * native screens. onResume builds a fresh WebView each time unless a child screen came back
 * cancelled. It reads the app id from preferences, falling back to the shared instance's id, loads
 * the springboard page for it and shows a progress dialog. The WebViewClient clears that dialog
 * when a page finishes, shows a timeout alert if a page is still loading ten seconds after it
 * started, and shows an error alert on load failure. onPause saves the app id back to preferences
 * and dismisses dialogs, and onDestroy releases the WebView.
 */
package com.crittercism;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.crittercism.app.Crittercism;

import crittercism.android.ServerSettings;
import crittercism.android.StringTable;

public class NewFeedbackSpringboardActivity extends Activity{
	/**
	 * Read in onResume and written back in onPause. If it is null after loading, onResume shows
	 * the error alert instead of loading the page.
	 */
	String appId = null;
	/**
	 * Serves both as the preference file name and as the key prefix, so the stored key is
	 * "com.crittercism.prefs.springboard_appId".
	 */
	private String prefsName = "com.crittercism.prefs.springboard";
	private WebView webView = null;
	/**
	 * Set only when reading preferences throws. The error path reports it from a background
	 * thread.
	 */
	Exception loadException = null;
	/**
	 * Set when a child screen returns RESULT_CANCELED. It tells onResume to drop the WebView
	 * instead of rebuilding it, and onPause clears it again.
	 */
	private boolean resultCancelled = false;
	/**
	 * Holds only the most recently created alert, so that onPause can dismiss it. Each new alert
	 * overwrites the reference.
	 */
	AlertDialog alertDialog = null;
	
	 /**
	  * Created right after the page load starts. It is dismissed when a page finishes, on a load
	  * error, on the timeout, or in onPause.
	  */
	 ProgressDialog progressDialog = null;
	 
	 private static final String serverUrl = ServerSettings.getBaseUrl();
   /**
    * The loaded address is this base, then appId, then "?platform=android".
    */
   private static final String springboardUrl = serverUrl + "/mobile/springboard/";
   
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs before onResume. All child screens are started with request code 1, so requestCode
		// is not checked, and any other result code leaves the page to be rebuilt on resume.
		if (resultCode == RESULT_CANCELED)
		{
			resultCancelled = true;
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (alertDialog != null)
		{
		}
		
	}
		
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back first walks the WebView history. Only when there is no view or no history does
		// default handling close the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
			
			webView.goBack();
			return true;
		}
	
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		if (resultCancelled)
			resultCancelled = false;
		if (alertDialog != null) 
			alertDialog.dismiss();
		if (progressDialog != null)
		{
			if (progressDialog.isShowing())
				progressDialog.hide();
			// Dismissed even when not showing, so the window is released before the activity
			// pauses.
			progressDialog.dismiss();
		}
		// Any failure while saving is swallowed so that super.onPause below still runs, which
		// Android requires.
		try {
			SharedPreferences prefs = getSharedPreferences(prefsName, 0);
			if (prefs != null)
			{
				SharedPreferences.Editor prefsEditor = prefs.edit();
				if (prefsEditor != null)
				{
					prefsEditor.putString(prefsName + "_appId", appId);
					prefsEditor.commit();
				}
			}
		}
		catch (Exception e)
		{
			e.toString();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Releases the view created in the last onResume. It is null if the last resume followed a
		// cancelled child.
		if (webView != null)
			webView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// The view of the last visit is replaced or dropped below, so it is released here.
		if (webView != null)
			webView.destroy();
		
		if (resultCancelled) //don't recreate the webview
		{
			webView = null;
		}
		else
		{
			// A new view on every normal resume means the springboard page reloads each time the
			// activity returns to the foreground.
			webView = new WebView(this);
		
			//first, let's load the appId from shared preferences
			try {
				SharedPreferences prefs = getSharedPreferences(prefsName, 0);
				if (prefs != null)
				{
					// The stored id wins. The shared instance's id is used only when none has been
					// saved yet.
					appId = prefs.getString(prefsName + "_appId", Crittercism.getInstance().getAppId());
				}
			}
			catch (Exception e)
			{
				appId = null;
				loadException = e;
			}
			
			if (appId != null)
			{
				
				webView.setWebViewClient(new WebViewClient() {
					// Written by the UI-thread callbacks and read by the timer threads, hence
					// volatile. One flag serves every page load in this client.
					volatile boolean pageLoading = false;
					
					public final void onPageFinished(WebView webView, String url) {
						
							pageLoading = false;
							if (progressDialog != null && progressDialog.isShowing())
							{
								progressDialog.hide();
								progressDialog.dismiss();
							}
						
						super.onPageFinished(webView, url);
					}
					public final void onPageStarted(final WebView webView, String url, Bitmap favicon) {
						pageLoading = true;
						
						// Each page start launches its own timer, which checks the shared flag
						// after 10000 ms. If page A finishes at 2 s and page B starts at 9 s, A's
						// timer still sees true at 10 s and shows the alert.
						Thread spinnerThread = new Thread(new Runnable() {
							@Override
							public final void run() {
								try
								{
									Thread.sleep(10000);
								}
								catch (InterruptedException ie) {}
								catch (Exception e) 
								{
								}
								
								// An interrupted sleep falls through to this check early.
								if (pageLoading)
								{
									
									//the page is still loading after the timeout
									runOnUiThread(new Runnable() {  
										public void run() {

											try {
												if (progressDialog != null)
												{
													if (progressDialog.isShowing())
														progressDialog.hide();
													progressDialog.dismiss();
												}
												
												AlertDialog.Builder builder = new AlertDialog.Builder(NewFeedbackSpringboardActivity.this);
												
												builder.setMessage("Connection timed out!  Please try again later.")
												.setNeutralButton("Back to App", new DialogInterface.OnClickListener() {
													public final void onClick(DialogInterface dialog, int id) {
														dialog.cancel();
														
														NewFeedbackSpringboardActivity.this.finish();
														
													}
												});
												alertDialog = builder.create();
												alertDialog.show();
											}
											catch (Exception e) {
											}
										}  
									});
									
								}
							}
						});
			            
			            spinnerThread.start();
					}
					public final void onReceivedError(WebView webView, int errorResponse, String errorDescription, String errorUrl) {
						// The progress dialog is dropped at once, and the alert is posted to the
						// UI thread.
						if (progressDialog != null)
							progressDialog.dismiss();
						
						runOnUiThread(new Runnable() {  //show a dialog saying an error occurred
							public final void run() {
								
								try {
									AlertDialog.Builder builder = new AlertDialog.Builder(NewFeedbackSpringboardActivity.this);
									builder.setMessage("Failed to load Forum page.  Please make sure you are connected to the Internet, and try again later.").setNeutralButton("Back to App", new DialogInterface.OnClickListener() {
										public final void onClick(DialogInterface dialog, int id) {
											dialog.cancel();
											NewFeedbackSpringboardActivity.this.finish();
										}
									});
									alertDialog = builder.create();
									alertDialog.setOwnerActivity(NewFeedbackSpringboardActivity.this);
									alertDialog.show();
								}
								catch (Exception e) {
									e.printStackTrace();
								}
							}  
						});
						
						super.onReceivedError(webView, errorResponse, errorDescription, errorUrl);
					}
					
				    @Override
				    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
				    	boolean handleUrl = true;
				    	
				    	// Routing uses substring matches of a path segment plus appId, and the
				    	// first match wins. For example, ".../mobile/ideas/<appId>/x" opens the
				    	// question list with category "idea". Matched links return true so the
				    	// WebView does not navigate itself.
				    	if (url.contains("/mobile/issues/" + appId)) //issues are opened in the "bug" category
						{
							Intent issuesIntent = new Intent(NewFeedbackSpringboardActivity.this, NewFeedbackIssueListActivity.class);
	            			issuesIntent.putExtra("feedbackCategory", "bug");
	            			// Started for result so that a cancelled child reaches
	            			// onActivityResult and closes this screen too.
	            			startActivityForResult(issuesIntent, 1);
						}
				    	else if (url.contains("/mobile/ideas/" + appId))
						{
							Intent ideasIntent = new Intent(NewFeedbackSpringboardActivity.this, NewFeedbackQuestionListActivity.class);
	            			ideasIntent.putExtra("feedbackCategory", "idea");
	            			startActivityForResult(ideasIntent, 1);
						}
				    	else if (url.contains("/mobile/questions/" + appId))
						{
							Intent questionsIntent = new Intent(NewFeedbackSpringboardActivity.this, NewFeedbackQuestionListActivity.class);
	            			questionsIntent.putExtra("feedbackCategory", "question");
	            			startActivityForResult(questionsIntent, 1);
						}
				    	else if (url.contains("/mobile/love/" + appId))
						{
				    		Exception rateException = null;
				    		
				    		try {
				    			
				    			Intent rateIntent = null;
					    		
				    			// The build flavor picks which store link is opened. Both links
				    			// carry the package name from the shared instance.
				    			if (!Crittercism.isAmazonBuild())
				    			{
					    			rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + Crittercism.getInstance().getPackageName())); //for market store
				    			}
				    			else
				    			{
				    				rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + Crittercism.getInstance().getPackageName())); //for amazon store
				    			}
					    		
					    		// The store screen starts only when canHandleIntent approves it;
					    		// otherwise a not-available alert is shown.
					    		if (Crittercism.getInstance().canHandleIntent(rateIntent))
					    		{
					    			startActivity(rateIntent);
					    		}
					    		else
					    		{
					    			runOnUiThread(new Runnable() {  //show a dialog saying the feature is not available
										public final void run() {
											
											AlertDialog.Builder builder = new AlertDialog.Builder(NewFeedbackSpringboardActivity.this);
											builder.setMessage("Oops!  This feature is not available for this app.  Feel free to share your thoughts on the Android Market!").setNeutralButton("OK", new DialogInterface.OnClickListener() {
												public final void onClick(DialogInterface dialog, int id) {
													dialog.cancel();
												}
											});
											alertDialog = builder.create();
											alertDialog.setOwnerActivity(NewFeedbackSpringboardActivity.this);
											alertDialog.show();
										}  
									});
					    		}
				    		}
				    		catch (Exception e) {
				    			
				    			rateException = e;
				    			
				    			runOnUiThread(new Runnable() {  //show a dialog saying an error occurred
									public final void run() {
										
										AlertDialog.Builder builder = new AlertDialog.Builder(NewFeedbackSpringboardActivity.this);
										builder.setMessage("Oops!  There was an error loading this feature!").setNeutralButton("OK", new DialogInterface.OnClickListener() {
											public final void onClick(DialogInterface dialog, int id) {
												dialog.cancel();
											}
										});
										alertDialog = builder.create();
										alertDialog.show();
									}  
								});
							}
				    		
				    		// Reporting happens after the alert is posted, and its own failures
				    		// are ignored.
				    		if (rateException != null)
				    		{
					    		try {
									Crittercism.getInstance().reportException(rateException);
								} catch (Exception e) {}
				    		}
						}
				    	else if (url.contains("/mobile/about/" + appId))
						{
				    		
				    		// Started without a result, so returning from it rebuilds the
				    		// springboard as a normal resume.
				    		Intent notificationIntent = new Intent(NewFeedbackSpringboardActivity.this, NotificationActivity.class);
							notificationIntent.putExtra("com.crittercism.about_us", true);
							startActivity(notificationIntent);
						}
						else {
							// The default client returns false, so the WebView loads any other
							// link itself.
							handleUrl = super.shouldOverrideUrlLoading(webView, url);
						}
						return handleUrl;
				    }
				});
				
		
				// JavaScript is enabled before loading so the page scripts run from the first
				// request.
				webView.getSettings().setJavaScriptEnabled(true);
				
				webView.loadUrl(springboardUrl + appId + "?platform=android");
				
				setContentView(webView);
				
				// The dialog is indeterminate with an empty title, and its message comes from the
				// string table.
				progressDialog = ProgressDialog.show(this, "", StringTable.getString(29), true);
			}
			else
			{
				// Reporting runs off the UI thread. If appId was simply missing rather than
				// failing to load, the thread does nothing.
				Thread executionServletThread = new Thread(new Runnable() {
		            public final void run() {
		            	if (loadException != null)
						{
							try {
								Crittercism.getInstance().reportException(loadException);
							} catch (Exception e) {
							}
						}
		            }
		        });
		            
		        executionServletThread.start();
				
				// No content view is set on this path, so the alert is the only UI, and OK closes
				// the activity.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("An error occurred while loading the Forum Springboard page.").setNeutralButton("OK", new DialogInterface.OnClickListener() {
					public final void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						NewFeedbackSpringboardActivity.this.finish();
					}
				});
				alertDialog = builder.create();
				alertDialog.show();
			}
		}
	}
}
