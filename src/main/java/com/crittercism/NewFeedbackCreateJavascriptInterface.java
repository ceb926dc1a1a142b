/*
 * Serves as the JavaScript bridge for the feedback form and acts on the NewFeedbackCreateActivity
 * it was given as context. Both bridge methods move their work onto that activity's UI thread.
 * popupAlert stores its dialog in the activity so onPause can dismiss it. sendFeedback turns the
 * form's JSON into a FeedbackItem and starts a FeedbackSendTask, whose result comes back to the
 * activity.
 */
package com.crittercism;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.webkit.JavascriptInterface;

import crittercism.android.ApiEndpoints;
import crittercism.android.FeedbackItem;

import org.json.JSONObject;

public class NewFeedbackCreateJavascriptInterface
{
  /**
   * Every cast below assumes this is a NewFeedbackCreateActivity.
   */
  Context context = null;

  public NewFeedbackCreateJavascriptInterface(Context paramContext)
  {
    this.context = paramContext;
  }

  /**
   * Shown when the form needs a title before it can be sent. The dialog is stored in the activity
   * first, so showing it reads the same instance that onPause will later dismiss.
   */
  @JavascriptInterface
  public void popupAlert()
  {
    ((Activity)this.context).runOnUiThread(new Runnable()
    {
      public final void run()
      {
        AlertDialog.Builder localBuilder = new AlertDialog.Builder(NewFeedbackCreateJavascriptInterface.this.context);
        localBuilder.setMessage("A title is required to send feedback.").setNeutralButton("OK", new DialogInterface.OnClickListener()
        {
          public final void onClick(DialogInterface paramDialogInterface, int paramInt)
          {
            paramDialogInterface.cancel();
          }
        });
        ((NewFeedbackCreateActivity) NewFeedbackCreateJavascriptInterface.this.context).setDialog(localBuilder.create());
        ((NewFeedbackCreateActivity) NewFeedbackCreateJavascriptInterface.this.context).getDialog().show();
      }
    });
  }

  /**
   * Called from page script off the UI thread. The raw string is stored in the activity first, and
   * the posted runnable then reads it back.
   */
  @JavascriptInterface
  public void sendFeedback(String paramString)
  {
    ((NewFeedbackCreateActivity) this.context).setFeedbackRequest(paramString);
    String str = "FEEDBACK: " + paramString;
    ((Activity)this.context).runOnUiThread(new Runnable()
    {
      public final void run()
      {
        FeedbackItem localFeedbackItem = null;
        JSONObject localJSONObject1 = new JSONObject();
        JSONObject localJSONObject2 = new JSONObject();
        try
        {
          // Both "feedback" and "description" are required; getString throws when either is
          // missing, which sends control to the catch below so nothing is sent.
          JSONObject localJSONObject3 = new JSONObject(((NewFeedbackCreateActivity) NewFeedbackCreateJavascriptInterface.this.context).getFeedbackRequest());
          localFeedbackItem = new FeedbackItem(localJSONObject3.getString("feedback"), ((NewFeedbackCreateActivity) NewFeedbackCreateJavascriptInterface.this.context).getCategory());
          localFeedbackItem.setDescription(localJSONObject3.getString("description"));

          localFeedbackItem.setStatus("unresolved");
          // Only bug reports get a subcategory, and it defaults to "other" when the form sends
          // none.
          if (((NewFeedbackCreateActivity) NewFeedbackCreateJavascriptInterface.this.context).getCategory().equals("bug"))
          {
            if (localJSONObject3.has("sub_category"))
              localFeedbackItem.setSubCategory(localJSONObject3.getString("sub_category"));
            else
              localFeedbackItem.setSubCategory("other");
          }
        }
        catch (Exception localException2)
        {
          String str = "Error creating feedback object!!! " + localException2.getClass().getName();
          localFeedbackItem = null;
        }
        // A null item here means the form JSON was unusable, and the form stays open without any
        // message to the user.
        if (localFeedbackItem != null)
        {
          JSONObject localJSONObject4 = localFeedbackItem.toJson();
          try
          {
            // The task receives {"requestUrl", "requestData"} and passes that object as-is to
            // sendRequest. It is created and executed from within this UI-thread runnable.
            localJSONObject1.put("requestUrl", ApiEndpoints.feedbackUrl);
            localJSONObject1.put("requestData", localJSONObject4);
            String str = "sendFeedback: requestUrl = " + ApiEndpoints.feedbackUrl + "\trequestData = " + localJSONObject4.toString();
            ((NewFeedbackCreateActivity) NewFeedbackCreateJavascriptInterface.this.context).setSendTask(new FeedbackSendTask((NewFeedbackCreateActivity) NewFeedbackCreateJavascriptInterface.this.context, localJSONObject1));
            ((NewFeedbackCreateActivity) NewFeedbackCreateJavascriptInterface.this.context).getSendTask().execute(new Void[0]);
            return;
          }
          catch (Exception localException1)
          {
            String str = "Error creating request object!!! " + localException1.getClass().getName();
            return;
          }
        }
      }
    });
  }
}
