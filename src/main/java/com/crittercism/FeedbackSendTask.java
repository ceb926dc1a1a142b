/*
 * Sends one prepared feedback request on a background thread and hands a summary back to the
 * activity that created it. The background step calls the shared client's sendRequest and wraps
 * the outcome. The UI-thread callback then passes that wrapper to onFeedbackResult, together with
 * any exception that was caught.
 */
package com.crittercism;

import android.os.AsyncTask;

import com.crittercism.app.Crittercism;

import org.json.JSONObject;

public final class FeedbackSendTask extends AsyncTask
{
  final NewFeedbackCreateActivity activity;
  private Exception error = null;
  private JSONObject request = new JSONObject();

  public FeedbackSendTask(NewFeedbackCreateActivity paramNewFeedbackCreateActivity, JSONObject paramJSONObject)
  {
    this.activity = paramNewFeedbackCreateActivity;
    this.request = paramJSONObject;
  }

  private JSONObject sendRequest()
  {
    boolean bool = true;
    JSONObject localJSONObject1 = new JSONObject();
    JSONObject localJSONObject3 = new JSONObject();
    try
    {
      localJSONObject3 = Crittercism.getInstance().sendRequest(this.request);
      String str = "responseObject = " + localJSONObject3;
      // A reply counts as success only when it exists and its "success" field reads as the integer
      // 1; a missing field or any other value marks a failure.
      if ((localJSONObject3 == null) || (!localJSONObject3.has("success")) || (localJSONObject3.getInt("success") != 1))
        bool = false;
    }
    catch (Exception localException2)
    {
      // Stored in a field so onPostExecute can pass it on, letting the activity tell a connection
      // fault apart from other errors.
      this.error = localException2;
      bool = false;
    }
    try
    {
      // Failures to fill this wrapper are ignored, so the callback always receives an object,
      // possibly missing some keys.
      localJSONObject1.put("success", bool);
      localJSONObject1.put("requestObject", this.request);
      localJSONObject1.put("responseObject", localJSONObject3);
    }
    catch (Exception localException1)
    {
    }
    return localJSONObject1;
  }

  protected final Object doInBackground(Object[] paramArrayOfObject)
  {
    return sendRequest();
  }

  public final void onPostExecute(Object paramObject)
  {
    JSONObject localJSONObject = (JSONObject)paramObject;
    this.activity.onFeedbackResult(localJSONObject, this.error);
  }

  public final void onPreExecute()
  {
  }
}
