package com.crittercism;

import android.os.AsyncTask;

import com.crittercism.app.Crittercism;

import org.json.JSONObject;

/**
 * <code>FeedbackRequestTask</code> is the background task that performs a request to either send feedback data to the server, or retrieve the feedback thread.
 */
public final class FeedbackRequestTask extends AsyncTask {
  // the parent activity
  final NewFeedbackItemDetailsActivity activity;
  
  /**
   * If there is an <code>Exception</code> keeping the task from executing, it is stored in this variable.
   */
  private Exception exception = null;

  /**
   * The request being sent to the server, stored as a <code>JSONObject</code>.
   */
  private JSONObject request = new JSONObject();

  /**
   * The request must include "requestUrl", because the activity matches the result to a request by
   * that URL.
   */
  public FeedbackRequestTask(NewFeedbackItemDetailsActivity activity, JSONObject request) {
    super();

    this.activity = activity;
    this.request = request;
  }

  /**
   * The method where the request is executed.
   * 
   * @return A <code>JSONObject</code> containing the outcome, the request and the response (under "success", "requestObject" and "responseObject").
   */
  private JSONObject executeRequest() {
    boolean success = true;

    JSONObject response = new JSONObject();

    try {
      response = Crittercism.getInstance().sendRequest(this.request);

      // Only an int success of 1 counts. A null response, a missing key or any other value is a
      // failure without an exception.
      if ((response == null) || !response.has("success") || (response.getInt("success") != 1)) {
        success = false;
      }
    } catch (Exception e) {
      // Stored so the activity can tell a network or I/O failure from the server turning the
      // request down.
      this.exception = e;

      success = false;
    }

    JSONObject result = new JSONObject();

    try {
      result.put("success", success);
      // The request is echoed back so the activity can tell which request this result belongs to.
      result.put("requestObject", this.request);
      // If sendRequest threw, this is the empty object created above.
      result.put("responseObject", response);
    } catch (Exception e) {

    }

    return result;
  }

  /**
   * Check to see if there were any <code>Exception</code>s thrown during the execution of the task, which prevented any data from going through.
   * 
   * @return The <code>Exception</code> that was thrown, if there was one.
   */
  public final Exception getException() {
    return this.exception;
  }

  // //////////////// ASYNC TASK STUFF //////////////// //
  /*
   * (non-Javadoc)
   * 
   * @see android.os.AsyncTask#doInBackground(Params[])
   */
  @Override
  protected final Object doInBackground(Object[] args) {
    return executeRequest();
  }

  /*
   * (non-Javadoc)
   * 
   * @see android.os.AsyncTask#onCancelled()
   */
  @Override
  protected final void onCancelled() {

  }

  /*
   * (non-Javadoc)
   * 
   * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
   */
  @Override
  public final void onPostExecute(Object data) {
    final JSONObject message = (JSONObject) data;

    // Runs on the UI thread after doInBackground, so the exception set there can be read here.
    this.activity.onSubmissionTaskComplete(message, this.exception, false);
  }

  /*
   * (non-Javadoc)
   * 
   * @see android.os.AsyncTask#onPreExecute()
   */
  @Override
  public final void onPreExecute() {

  }
}
