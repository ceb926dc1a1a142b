/*
 * Shows a web form for filing a bug, idea or question and turns each way of leaving it into an
 * activity result. onCreate picks the form page from the "category" extra and loads it in a
 * WebView that has a JavaScript bridge attached. The bridge builds and starts a FeedbackSendTask,
 * whose answer returns to onFeedbackResult. Page load errors, a ten-second load timeout and failed
 * sends each show a dialog before the activity finishes. The dialog and progressDialog fields are
 * shared by these paths so that onPause can dismiss whichever one is still open.
 */
package com.crittercism;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.crittercism.app.Crittercism;

import crittercism.android.FeedbackRequestException;
import crittercism.android.ServerSettings;
import crittercism.android.StringTable;
import crittercism.android.FeedbackItem;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class NewFeedbackCreateActivity extends Activity {

	/**
	 * The result is computed once per process, so changing the server setting later does not
	 * change this prefix.
	 */
	private static final String baseUrl = ServerSettings.getBaseUrl() + "/mobile/";

	private String feedbackRequest = new String();
	WebView webView = null;
	AlertDialog dialog = null;
	/**
	 * Set by onFeedbackResult just before it posts the error dialog, and read inside that posted
	 * runnable to choose the message and the button action.
	 */
	boolean connectionFailed = false;
	private FeedbackSendTask sendTask = null;
	private String category = new String();
	private JSONObject feedback = new JSONObject();
	ProgressDialog progressDialog = null;

	/**
	 * Packs the last feedback seen into the result extras. "userChanges" is a JSON string:
	 * {"empty":true} when FeedbackItem.fromJson rejects the stored object, otherwise
	 * {"empty":false,"feedback":...}. A JSON failure is ignored and leaves that object partly
	 * filled.
	 */
	private Intent buildResultIntent(boolean internetFail) {
		Intent result = new Intent();

		JSONObject userChanges = new JSONObject();
		try {
			if(FeedbackItem.fromJson(feedback) == null) {
				userChanges.put("empty", true);
			} else {
				userChanges.put("empty", false);
				userChanges.put("feedback", feedback);
			}
		} catch (Exception e) {
		}

		result.putExtra("activity", "NewFeedbackCreateActivity");
		result.putExtra("internetFail", internetFail);
		result.putExtra("userChanges", userChanges.toString());

		return result;
	}

	public final AlertDialog getDialog() {
		return dialog;
	}

	public final void setDialog(AlertDialog dialog) {
		this.dialog = dialog;
	}

	public final void setSendTask(FeedbackSendTask sendTask) {
		this.sendTask = sendTask;
	}

	public final void setFeedbackRequest(String feedbackRequest) {
		this.feedbackRequest = feedbackRequest;
	}

	/**
	 * Receives the wrapper from FeedbackSendTask.onPostExecute. A missing or unreadable "success"
	 * key counts as failure, and the saved feedback is the server reply's "feedback" object, or an
	 * empty object when the reply has none.
	 */
	public final void onFeedbackResult(JSONObject result, Exception error2) {
		sendTask = null;
		boolean success = false;
		JSONObject feedbackResult = new JSONObject();
		JSONObject responseObject = new JSONObject();
		try {
			success = (result.has("success")) ? result.getBoolean("success") : false;
			if (result.has("responseObject")) {
				responseObject = result.getJSONObject("responseObject");
				if (responseObject.has("feedback")) {
					feedbackResult = responseObject.getJSONObject("feedback");
				}
			}
		} catch (JSONException error) {
			success = false;
		}

		// Example: if the reply carries success 1 and no exception occurred, the activity finishes
		// at once with internetFail false. If the reply's success is not 1 and there is no
		// exception, it finishes with internetFail true and shows no dialog.
		if ((error2 == null) && success) {
			feedback = feedbackResult;
			setResult(Activity.RESULT_CANCELED, buildResultIntent(false));
			finish();
		} else {
			feedback = new JSONObject();
			if (error2!=null) {
				connectionFailed = false;
				String className = error2.getClass().getName();
				String errorStr = "EXCEPTION sending data: "+className;
				// FeedbackRequestException and IOException count as connectivity faults. Any other
				// exception is reported on a new thread, so the reporting call never runs on the
				// calling thread.
				if ((error2 instanceof FeedbackRequestException) || (error2 instanceof IOException)) {
					connectionFailed = true;
				}
				else {
					// Report unexpected failures to Crittercism.
					new Thread(new ExceptionReporter(this, error2)).start();
				}
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						final String alertMessage = (connectionFailed)
								? "Error sending data!  Please check that your device is connected to the Internet and try again later."
								: "Error sending data!  Please try again later.";
								// A connectivity fault gives the user only a way back to the app.
								// Any other error offers "OK", which reloads the form so the user
								// can submit again.
								if (connectionFailed) {	
									AlertDialog.Builder builder = new AlertDialog.Builder(NewFeedbackCreateActivity.this);
									builder.setMessage(alertMessage).setNeutralButton("Back to App", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.cancel();
											Intent result = buildResultIntent(true);
											setResult(Activity.RESULT_CANCELED, result);
											finish();
										}
									});
									dialog = builder.create();
									dialog.show();
								}
								else {
									AlertDialog.Builder builder = new AlertDialog.Builder(NewFeedbackCreateActivity.this);
									builder.setMessage(alertMessage).setNeutralButton("OK", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.cancel();
											webView.reload();
										}
									});
									dialog = builder.create();
									dialog.show();
								}
					}
				});
			} else {
				setResult(Activity.RESULT_CANCELED, buildResultIntent(true));
				finish();
			}
		}

	}

	public final String getFeedbackRequest() {
		return feedbackRequest;
	}

	public final String getCategory() {
		return category;
	}

	public final FeedbackSendTask getSendTask() {
		return sendTask;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 

		Bundle extras = getIntent().getExtras();

		String appId = Crittercism.getInstance().getAppId();
		// The first two branches below assume a non-null extra; an extras bundle without
		// "category" would fail here.
		category = extras.getString("category");

		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient()  {
			// Volatile because the UI-thread callbacks write it while the timeout thread reads it.
			volatile boolean pageLoading = false;
			
			
			public void onPageFinished(WebView view, String url) {
			    pageLoading = false;
				if (progressDialog != null) {
					if (progressDialog.isShowing()) {
						progressDialog.hide();
						progressDialog.dismiss();
					}
				}
				super.onPageFinished(view, url);
			}

			public void onPageStarted(WebView client, String url, Bitmap icon){
			    pageLoading = true;
			    // Each page start spawns its own sleeper thread, and all of them share one flag. A
			    // finish that happens before the sleep ends suppresses the timeout, but a later
			    // page start sets the flag again.
			    new Thread(new Runnable(){
			        public void run() {
			            try {
							Thread.sleep(10000);
						} catch (InterruptedException e) {
						} catch (Exception e) {
							String errorStr = "Exception in onPageStarted: "+e.getClass().getName();
						}
			            // Still loading after ten seconds counts as a timeout. The dialog has to
			            // be built on the UI thread, so it is posted through runOnUiThread.
			            if(pageLoading){
			                // Connection timed out.
			                runOnUiThread(new Runnable(){
			                    public void run() {
			                		try {
				                        if (progressDialog != null) {
											if (progressDialog.isShowing()) {
												progressDialog.hide();
											}
											progressDialog.dismiss();
				                        }
			                    		AlertDialog.Builder builder = new AlertDialog.Builder(NewFeedbackCreateActivity.this);
			                    		builder.setMessage("Connection timed out!  Please try again later.").setNeutralButton("Back to App", new DialogInterface.OnClickListener() {
			                    			public void onClick(DialogInterface dialog, int id) {
			                    				dialog.cancel();
			                    				Intent result = buildResultIntent(true);
			                    				setResult(Activity.RESULT_CANCELED, result);
			                    				finish();
			                    			}
			                    		});
			                    		dialog = builder.create();
			                    		dialog.show();
			                		} catch (Exception e) {
			    						String errorStr = "EXCEPTION in runOnUiThread: "+e.getClass().getName();
									}
			                    }
			                });
			            }
			        }                 
			    }).start();
			}

			
			// Any load error replaces the progress spinner with a dialog whose only button
			// finishes the activity with internetFail true.
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				try {
					AlertDialog.Builder builder = new AlertDialog.Builder(NewFeedbackCreateActivity.this);
					builder.setMessage("Error loading page!  Please check that your device is connected to the Internet and try again later").setNeutralButton("Back to App", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							Intent result = buildResultIntent(true);
							setResult(Activity.RESULT_CANCELED, result);
							finish();
						}
					});
					dialog = builder.create();
					dialog.show();
				} catch (Exception e) {
					String errorStr = "EXCEPTION IN onReceivedError: "+e.getClass().getName();
					e.printStackTrace();
				}

				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only the forum's own pages load here, beside the page's interface; other links open outside.
				if (url.startsWith(ServerSettings.getBaseUrl() + "/")) {
					return super.shouldOverrideUrlLoading(view, url);
				}
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
				}
				// Returning true stops the WebView from loading the outside link itself, even when
				// no app could open it and the ActivityNotFoundException was ignored.
				return true;
			}

		});
		String url = new String(), baseAppendage = new String();
		// Only the bug form carries the app id in its path. Examples: "bug" gives baseUrl +
		// "issue_add/" + appId + "?platform=android", "idea" gives baseUrl +
		// "idea_add/?platform=android", and an unknown category gives baseUrl +
		// "?platform=android".
		if (category.equals("bug")) {
			baseAppendage="issue_add/";
			url = baseUrl+baseAppendage+appId;
		} else {
			if (category.equals("idea")) {
				baseAppendage="idea_add/";
			} else if (category.equals("question")) {
				baseAppendage="question_add/";
			}
			url = baseUrl+baseAppendage;
		}
		url += "?platform=android";
		// The form's script calls this object under the name "feedbackCreateInterface" to show its
		// title alert and to submit feedback.
		webView.addJavascriptInterface(new NewFeedbackCreateJavascriptInterface(this),"feedbackCreateInterface");
		webView.loadUrl(url);
		setContentView(webView);

		// The spinner is closed by onPageFinished, by onReceivedError or by the timeout path,
		// whichever runs first.
		progressDialog = ProgressDialog.show(this, "", StringTable.getString(29), true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back reports RESULT_OK with internetFail false and then finishes; the key event is still
		// passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(Activity.RESULT_OK, buildResultIntent(false));
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Dismisses any open alert and the spinner, so no dialog stays attached to a window that is
	 * leaving the foreground.
	 */
	@Override
	protected void onPause() {
		if (dialog!=null) {
			dialog.dismiss();
		}

		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.hide();
			}
			progressDialog.dismiss();
		}

		super.onPause();
	}
}
