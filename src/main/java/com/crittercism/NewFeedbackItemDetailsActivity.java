package com.crittercism;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.crittercism.app.Crittercism;

import crittercism.android.ApiEndpoints;
import crittercism.android.FeedbackRequestException;
import crittercism.android.ServerSettings;
import crittercism.android.FeedbackItem;
import crittercism.android.StringTable;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <code>NewFeedbackItemDetailsActivity</code> the <code>Activity</code> used to display the details of a feedback item.
 */
public class NewFeedbackItemDetailsActivity extends Activity {
  /**
   * Read once when the class loads, so threadUrl keeps the base URL from that moment even if it
   * changes later.
   */
  private static final String baseUrl = ServerSettings.getBaseUrl();
  private static final String threadUrl = baseUrl + "/mobile/thread/";

  private FeedbackItem feedbackItem = null;
  private WebView webView = null;

  private boolean toggleSwitchHasChanged = false;

  private boolean votedUp = false;
  private boolean flagged = false;
  private boolean userPressedFlag = false;

  private JSONArray userComments = new JSONArray();

  private String voteToggle = new String();

  // the thing that actually sends the data
  private FeedbackRequestTask submissionTask = null;
  private boolean onReplyPage = false;
  private String replyPage = new String();
  
  // set when an error should send the user back to the app
  boolean internetFailed = false;

  private AlertDialog alertDialog = null;

  // feedback item returned by the server, passed back in the result
  private JSONObject pendingFeedback = null;

  // loading dialog shown while the feedback thread loads
  ProgressDialog progressDialog = null;

  /**
   * Shows an alert with the given message.
   * 
   * @param onlineIssue <code>Boolean</code> indicating if the alert should send the user back to the app.
   * @param message The message to show.
   */
  final void showAlert(boolean onlineIssue, String message) {
    if (onlineIssue) {
      // going to exit out the app..
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setMessage(message).setNeutralButton("Back to App", new BackToAppClickListener(this));

      this.alertDialog = builder.create();
      this.alertDialog.show();
    } else {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setMessage(message).setNeutralButton("OK", new RetryClickListener(this));

      this.alertDialog = builder.create();
      this.alertDialog.show();
    }
  }

  /**
   * Creates the result <code>Intent</code> to be sent back to said app.
   * 
   * @param internetFailed Whether the page is being left because of an Internet failure.
   * @return The result <code>Intent</code> to be sent back to said app.
   */
  final Intent buildResultIntent(boolean internetFailed) {
    Intent intent = new Intent();
    JSONObject result = new JSONObject();

    // If any put fails, the remaining keys are skipped and the Intent still carries the partial
    // result.
    try {
      result.put("feedbackId", this.feedbackItem.getFeedbackId());
      result.put("feedbackTitle", this.feedbackItem.getTitle());

      result.put("toggleSwitchHasChanged", this.toggleSwitchHasChanged);

      // A false votedUp is sent as -1, while a false flag is sent as 0.
      result.put("votedUp", this.votedUp ? 1 : -1);
      result.put("userPressedFlag", this.userPressedFlag);
      result.put("itemFlagged", this.flagged ? 1 : 0);

      // The key is left out rather than sent as an empty array.
      if (this.userComments.length() > 0) {
        result.put("userComments", this.userComments);
      }

      if (this.pendingFeedback != null) {
        result.put("feedback", this.pendingFeedback);

        // Cleared after use so the fetched feedback is attached to at most one result Intent.
        this.pendingFeedback = null;
      }
    } catch (JSONException e) {

    }

    intent.putExtra("activity", "NewFeedbackItemDetailsActivity");
    intent.putExtra("userChanges", result.toString());
    intent.putExtra("internetFail", internetFailed);

    return intent;
  }

  // //////////////// GET FEEDBACK THREAD //////////////// //
  /**
   * URL of the latest feedback thread request.
   */
  private String requestUrl = new String();

  // requests the feedback thread page
  final void loadFeedbackThread() {
    // An empty id cannot form a thread URL, so it is handled like a failure that sends the user
    // back to the app.
    if (!this.feedbackItem.getFeedbackId().equals("")) {
      JSONObject request = new JSONObject();
      // This URL is also how onSubmissionTaskComplete recognizes the thread response, so it must
      // be set before the task starts. Example: thread path "p", id "42", not voted and not
      // flagged gives baseUrl +
      // "/mobile/thread/p?fid=42&platform=android&votedUp=0&itemFlagged=0".
      this.requestUrl = threadUrl + this.feedbackItem.getThreadPath() + "?fid=" + this.feedbackItem.getFeedbackId() + "&platform=android";
      this.requestUrl += this.votedUp ? "&votedUp=1" : "&votedUp=0";
      this.requestUrl += this.flagged ? "&itemFlagged=1" : "&itemFlagged=0";

      JSONObject data = new JSONObject();
      try {
        request.put("requestUrl", this.requestUrl);
        request.put("requestData", data);

        // Delegate the task to an async task executor
        this.submissionTask = new FeedbackRequestTask(this, request);
        // The result comes back through onPostExecute, on the UI thread, into
        // onSubmissionTaskComplete.
        this.submissionTask.execute(new Void[0]);
      } catch (JSONException e) {
        String displayError = "uhhhhhh, we got an exception here: " + e.getClass().getName();
      } catch (Exception e) {
        String displayError = "uhhhhhh, we got an exception here: " + e.getClass().getName();
      }
    } else {
      this.internetFailed = true;
      showAlert(this.internetFailed, "Invalid feedback item!");
    }
  }

  // //////////////// GETTERS AND SETTERS (SHORT AND SWEET) //////////////// //
  /**
   * @return the alertDialog
   */
  public final AlertDialog getAlertDialog() {
    return this.alertDialog;
  }

  /**
   * @param alertDialog the alertDialog to set
   */
  public final void setAlertDialog(AlertDialog alertDialog) {
    this.alertDialog = alertDialog;
  }

  /**
   * @param submissionTask the submissionTask to set
   */
  public final void setSubmissionTask(FeedbackRequestTask submissionTask) {
    this.submissionTask = submissionTask;
  }

  /**
   * @param voteToggle the voteToggle to set
   */
  public final void setVoteToggle(String voteToggle) {
    this.voteToggle = voteToggle;
  }

  // //////////////// CALL AFTER ASYNC TASK HAS FINISHED //////////////// //
  /**
   * Method that takes the <code>JSONObject</code> returned form the background executaing class.
   * 
   * @param json <code>JSONObject</code> to handle.
   * @param exception <code>Exception</code> that resulted in the task not finishing.
   * @param wasCanceled Whether the task was canceled.
   */
  public final void onSubmissionTaskComplete(JSONObject json, Exception exception, boolean wasCanceled) {
    // The response is matched on the request URL it echoes back. The fixed endpoints are checked
    // before this.requestUrl. A missing key falls back to an empty value, so incomplete json ends
    // up in the failure branch.
    String logcatLine = "entering onSubmissionTaskComplete.  TASK CANCELED = " + (wasCanceled ? "true" : "false");

    // Cleared first so onSaveInstanceState does not wait on or cancel a task that has already
    // finished.
    this.submissionTask = null;

    String requestUrl = new String();

    JSONObject json_requestObject = new JSONObject();
    JSONObject json_requestData = new JSONObject();
    JSONObject json_responseObject = new JSONObject();

    boolean success = false;

    try {
      success = json.has("success") ? json.getBoolean("success") : false;
      json_requestObject = json.has("requestObject") ? json.getJSONObject("requestObject") : new JSONObject();
      requestUrl = json_requestObject.has("requestUrl") ? json_requestObject.getString("requestUrl") : new String();
      json_requestData = json_requestObject.has("requestData") ? json_requestObject.getJSONObject("requestData") : new JSONObject();
      json_responseObject = json.has("responseObject") ? json.getJSONObject("responseObject") : new JSONObject();
    } catch (JSONException e) {
      json_requestObject = new JSONObject();
      requestUrl = new String();
      json_requestData = new JSONObject();
      json_responseObject = new JSONObject();

      success = false;
    }

    // Both conditions are needed: the task sets success only when the server answered with a
    // success of 1.
    if ((exception == null) && success) {
      // //////////////// COMMENT /////////////// //
      if (requestUrl.equals(ApiEndpoints.commentUrl)) {
        // the user posted a comment.  add it to the list and refresh the feedback thread.
        JSONObject comment = new JSONObject();

        try {
          comment.put("comment", json_requestData.getString("comment"));
          comment.put("created_by_admin", 0);
          // The current time in milliseconds serves as the local id of the comment.
          comment.put("id", (new Date()).getTime());
          comment.put("uid", Crittercism.getInstance().getUserId());
          comment.put("username", Crittercism.getInstance().getUsername());

          // Kept so it goes back to the app in buildResultIntent and survives recreation through
          // onSaveInstanceState.
          this.userComments.put(comment);
        } catch (Exception e1) {
        }

        // Reloaded so the page shows the new comment.
        loadFeedbackThread();
      }

      // //////////////// FLAG /////////////// //
      else if (requestUrl.equals(ApiEndpoints.flagUrl)) {
        // the user pressed the flag button and it went through.
        this.flagged = true;
        // userPressedFlag records that the flag was set on this screen, unlike flagged, which can
        // also come from userInfo.
        this.userPressedFlag = true;
      }

      // //////////////// UP- / DOWN-VOTE /////////////// //
      else if (requestUrl.equals(ApiEndpoints.voteUrl)) {
        // the user upvoted or downvoted a feedback_item
        try {
          // Any vote other than 1 counts as a down vote.
          if (json_requestData.getInt("vote") == 1) {
            // liked it!
            this.votedUp = true;
          } else {
            // ...or not *sniff sniff*
            this.votedUp = false;
          }

          logcatLine = "BEFORE toggleSwitchHasChanged = " + (this.toggleSwitchHasChanged ? "true" : "false");

          // Toggled rather than set, so two vote changes in one visit bring it back to false.
          this.toggleSwitchHasChanged = !this.toggleSwitchHasChanged;

          logcatLine = "AFTER  toggleSwitchHasChanged = " + (this.toggleSwitchHasChanged ? "true" : "false");
        } catch (Exception e1) {

        }
      }

      // //////////////// RETURN TO APP /////////////// //
      else if (requestUrl.equals(ApiEndpoints.feedbackUrl)) {
        // the feedback item was fetched before leaving this page
        try {
          if (json_responseObject.has("feedback")) {
            // Held so buildResultIntent attaches it to the result.
            pendingFeedback = json_responseObject.getJSONObject("feedback");
          }
        } catch (Exception e2) {

        }

        // This request is sent by the back key in onKeyDown, and the activity finishes only once
        // its reply arrives.
        setResult(RESULT_OK, buildResultIntent(false));
        finish();
      }

      // //////////////// GET FEEDBACK THREAD /////////////// //
      else if (requestUrl.equals(this.requestUrl)) {
        // the feedback thread page was loaded
        try {
          // The thread data has arrived, so the loading dialog is closed here as well as in
          // onPageFinished.
          if (this.progressDialog != null) {
            if (this.progressDialog.isShowing()) {
              this.progressDialog.hide();
            }
            this.progressDialog.dismiss();
          }

          if (json_responseObject.has("html_data")) {
            String html = json_responseObject.getString("html_data");

            // Using the request URL as the base lets relative links in the returned HTML resolve
            // against the thread URL.
            this.webView.loadDataWithBaseURL(requestUrl, html, "text/html", "UTF-8", null);
          }
        } catch (Exception e1) {

        }
      }
    } else {
      // Even when the leave request throws, the activity finishes with RESULT_OK and no feedback,
      // so the back key still exits.
      if (exception != null) {
        String logMessage2 = "ex not NULL.  ex = " + exception.getClass().getName();

        // if fetching the feedback item fails, we still want to go back to the app.
        if (requestUrl.equals(ApiEndpoints.feedbackUrl)) {
          this.pendingFeedback = null;
          setResult(RESULT_OK, buildResultIntent(false));
          finish();
          return;
        }

        String message = "EXCEPTION sending data: " + exception.getClass().getName();

        // Only network and I/O failures send the user back to the app. Other exceptions are
        // reported, and the user stays on the page with a retry alert.
        this.internetFailed = false;

        // try to record exception
        if ((exception instanceof FeedbackRequestException) || (exception instanceof IOException)) {
          this.internetFailed = true;
        } else {
          // Reporting runs on its own thread so it does not hold up the UI thread.
          new Thread(new ExceptionReporter(this, exception)).start();
        }

        // checking if there was some sort of Internet error.  the user still might want to send/save the data!
        runOnUiThread(new SendErrorRunnable(this));

        return;
      }

      // Reached when there was no exception but the server did not report success.
      try {
        // if fetching the feedback item fails, we still want to go back to the app.
        if (requestUrl.equals(ApiEndpoints.feedbackUrl)) {
          this.pendingFeedback = null;
          setResult(RESULT_OK, buildResultIntent(false));
          finish();
          return;
        } else if (requestUrl.equals(this.requestUrl)) {
          // display alert, return to app
          this.internetFailed = true;
          // A failed thread load with no exception is shown to the user as a deleted item.
          showAlert(this.internetFailed, "This feedback item no longer exists.");

          return;
        }

        // if there was a server error, alert them.
        if (json_responseObject.has("deleted") && (json_responseObject.getInt("deleted") == 1)) {
          // the feedback item has been deleted
          this.internetFailed = true;

          showAlert(this.internetFailed, "This feedback item no longer exists.");

          return;
        }
      } catch (Exception e) {
        String message = "exception in onSubmissionTaskComplete: " + e.getClass().getName();

        return;
      }
    }
  }

  /**
   * @param onReplyPage the onReplyPage to set
   */
  public final void setOnReplyPage(boolean onReplyPage) {
    this.onReplyPage = onReplyPage;
  }

  /**
   * @return the voteToggle
   */
  public final String getVoteToggle() {
    return this.voteToggle;
  }

  /**
   * @param replyPage the replyPage to set
   */
  public final void setReplyPage(String replyPage) {
    this.replyPage = replyPage;
  }

  /**
   * @return the replyPage
   */
  public final String getReplyPage() {
    return this.replyPage;
  }

  /**
   * @return the feedbackItem
   */
  public final FeedbackItem getFeedbackItem() {
    return this.feedbackItem;
  }

  /**
   * @return the submissionTask
   */
  public final FeedbackRequestTask getSubmissionTask() {
    return this.submissionTask;
  }

  // //////////////// LIFECYCLE //////////////// //
  /*
   * (non-Javadoc)
   * 
   * @see android.app.Activity#onCreate(android.os.Bundle)
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The extras must hold "feedbackitem". "userInfo" is read only when there is no saved state.
    Bundle extras = getIntent().getExtras();

    this.webView = new WebView(this);
    RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
        RelativeLayout.LayoutParams.FILL_PARENT);

    this.webView.setLayoutParams(webViewParams);

    // get the feedback item
    this.feedbackItem = extras.getParcelable("feedbackitem");
    
    // if votedUp and itemFlagged are defined, set those instance variables to match.
    JSONObject userChanges = new JSONObject();

    // Saved state takes priority over the launch extras, so changes made before recreation are not
    // overwritten.
    if (savedInstanceState != null) {
      this.flagged = savedInstanceState.getBoolean("flagged", false);
      this.votedUp = savedInstanceState.getBoolean("votedUp", false);
      this.toggleSwitchHasChanged = savedInstanceState.getBoolean("toggleSwitchHasChanged", false);
      this.userPressedFlag = savedInstanceState.getBoolean("userPressedFlag", false);
      
      boolean testBoolean = this.flagged;
      
      String logcatMessage = "this.flagged: " + (testBoolean ? "true" : "false");
      
      testBoolean = this.votedUp;
      
      logcatMessage = "this.votedUp: " + (testBoolean ? "true" : "false");
      
      testBoolean = this.toggleSwitchHasChanged;
      
      logcatMessage = "this.toggleSwitchHasChanged: " + (testBoolean ? "true" : "false");
      
      testBoolean = this.userPressedFlag;
      
      logcatMessage = "this.userPressedFlag: " + (testBoolean ? "true" : "false");

      try {
        // Comments are saved as a JSON string. A missing or unparsable string gives an empty list.
        String temp = savedInstanceState.getString("userCommentsString");
        if (temp != null) {
          this.userComments = new JSONArray(temp);
        } else {
          this.userComments = new JSONArray();
        }
        
        logcatMessage = "this.userComments: " + this.userComments.toString();
      } catch (JSONException e) {
        this.userComments = new JSONArray();
        logcatMessage = "this.userComments: " + this.userComments.toString();
      }

      savedInstanceState.clear();
    } else {
      try {
        // If userInfo is not valid JSON, votedUp and flagged stay false.
        userChanges = new JSONObject(extras.getString("userInfo"));

        if (userChanges.has("votedUp")) {
          // Only the value 1 counts as true.
          this.votedUp = userChanges.getInt("votedUp") == 1 ? true : false;
        }

        if (userChanges.has("itemFlagged")) {
          this.flagged = userChanges.getInt("itemFlagged") == 1 ? true : false;
        }
      } catch (JSONException e) {

      }
    }

    // JavaScript must be on for the page to call back through "feedbackInterface".
    this.webView.getSettings().setJavaScriptEnabled(true);
    this.webView.setWebViewClient(new FeedbackWebViewClient(this));

    this.webView.addJavascriptInterface(new NewFeedbackItemDetailsJavascriptInterface(this), "feedbackInterface");

    setContentView(this.webView);

    // Shown before the first load. It is closed by onPageFinished, the thread response, the load
    // timeout, onReceivedError or onPause.
    this.progressDialog = ProgressDialog.show(NewFeedbackItemDetailsActivity.this, "", StringTable.getString(29), true);

    loadFeedbackThread();
  }

  /*
   * (non-Javadoc)
   * 
   * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean result = false;

    String logcatMessage = "KEY DOWN: " + Integer.toString(keyCode);

    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // check if there is any Feedback to send back!
      
      logcatMessage = "this.webView.canGoBack() = " + (this.webView.canGoBack() ? "TRUE" : "FALSE");
      
      logcatMessage = "this.onReplyPage = " + (this.onReplyPage ? "TRUE" : "FALSE");
      
      // On the reply page, back reloads the thread instead of stepping back through the WebView
      // history, and the key is consumed.
      if (this.webView.canGoBack() && this.onReplyPage) {
        // we're on the reply page of Feedback thread.  make sure "x" buttons and "<" work
        loadFeedbackThread();

        result = true;
        
        this.onReplyPage = false;
      } else {
        // Otherwise the feedback item is fetched, and onSubmissionTaskComplete finishes the
        // activity on success and on failure. If the request cannot be built, it is sent empty and
        // its reply matches no URL.
        JSONObject request = new JSONObject();
        String requestUrl = ApiEndpoints.feedbackUrl;
        JSONObject data = new JSONObject();

        try {
          data.put("feedback_id", this.feedbackItem.getFeedbackId());

          request.put("requestUrl", requestUrl);
          request.put("requestData", data);
        } catch (JSONException e) {
          request = new JSONObject();
          data = new JSONObject();
        }

        this.submissionTask = new FeedbackRequestTask(this, request);
        this.submissionTask.execute(new Void[0]);

        result = false;
      }
    } else {
      result = super.onKeyDown(keyCode, event);
    }
    return result;
  }

  /*
   * (non-Javadoc)
   * 
   * @see android.app.Activity#onPause()
   */
  @Override
  protected void onPause() {
    // Dialogs are dismissed here so none stays attached to a window that may be destroyed.
    if (this.alertDialog != null) {
      this.alertDialog.dismiss();
    }

    if (this.progressDialog != null) {
      if (this.progressDialog.isShowing()) {
        this.progressDialog.hide();
      }
      this.progressDialog.dismiss();
    }

    super.onPause();
  }

  /*
   * (non-Javadoc)
   * 
   * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
   */
  @Override
  protected void onSaveInstanceState(Bundle savedInstanceState) {
    // A running task is cancelled and handled here. A reply that has already arrived is applied
    // before the state below is written; a request still under way is not waited for.
    if (this.submissionTask != null) {
      JSONObject returnValue = new JSONObject();

      try {
        returnValue = (JSONObject) this.submissionTask.get(0, TimeUnit.MILLISECONDS);

        String logcatLine = "returnObject = " + returnValue.toString();
      } catch (Exception e) {
        String logcatLine = "EXCEPTION IN GETTING TASK: " + e.getClass().getName();
      }

      this.submissionTask.cancel(true);

      onSubmissionTaskComplete(returnValue, this.submissionTask.getException(), true);
    }

    // These keys must match the ones read back in onCreate.
    savedInstanceState.putBoolean("flagged", this.flagged);
    savedInstanceState.putBoolean("votedUp", this.votedUp);
    savedInstanceState.putBoolean("userPressedFlag", this.userPressedFlag);
    savedInstanceState.putBoolean("toggleSwitchHasChanged", this.toggleSwitchHasChanged);

    savedInstanceState.putString("userCommentsString", this.userComments.toString());
  }
}
