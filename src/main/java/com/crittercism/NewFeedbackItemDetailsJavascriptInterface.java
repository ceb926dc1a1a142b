package com.crittercism;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import crittercism.android.q;

import org.json.JSONObject;

/**
 * Javascript interface. 
 * This class contains functions that can be called from Javascript.
 * 
 */
public class NewFeedbackItemDetailsJavascriptInterface {
	
	Context context = null;
	
	/**
	 * The context must be a NewFeedbackItemDetailsActivity, since every method casts it; any other
	 * Activity fails with ClassCastException.
	 */
	public NewFeedbackItemDetailsJavascriptInterface(Context c) {
        context = c;
    }
	
	/**
	 * Toggles the vote on the feedback item being viewed and sends it.
	 */
	public void toggleVote(final String currentStatus) {
		((NewFeedbackItemDetailsActivity) this.context).b(currentStatus);
		
		((Activity) this.context).runOnUiThread(new Runnable() {
			public void run() {
				try {
					// The vote state is read back from the activity inside the UI-thread task, so
					// it reflects whatever b(currentStatus) stored before this task was posted;
					// the JSON must carry a boolean "toggle" key or the whole send is skipped.
					JSONObject jo = new JSONObject(((NewFeedbackItemDetailsActivity) context).c());
					boolean newStatus = jo.getBoolean("toggle");
					String status = "False.";
					if ( newStatus ) {
						status = "True.";
					}
					// statusMessage is built but never sent; only dataParams goes to the server.
					String statusMessage = "has " + ((NewFeedbackItemDetailsActivity) context).d().f() + " too? " + status;
					
					String toggleURL = q.e;
					JSONObject dataParams = new JSONObject();
					dataParams.put("feedback_id", ((NewFeedbackItemDetailsActivity) context).d().at());
					// The server vote is +1 when the toggle is now true and -1 when it is false.
					int intStatus = 1;
					if ( !newStatus ) {
						intStatus = -1;
					}
					dataParams.put("vote", intStatus);
					
					JSONObject params = new JSONObject();
					params.put("requestUrl", toggleURL);
					params.put("requestData", dataParams);
					
					((NewFeedbackItemDetailsActivity) context).a(((NewFeedbackItemDetailsActivity) context).new b(params));
					
					((NewFeedbackItemDetailsActivity) context).e().execute();
				} catch (Exception e) {
				}
			}
		});
	}
	
	/*
	 * Called from JavaScript to go to the reply page.
	 */
	public void goToReplyPage() {
		((NewFeedbackItemDetailsActivity) context).a(true);
	}
	
	/**
	 * Posts user-generated comment for feedback item.
	 */
	public void sendComment(String method) {
		String comment = method;
		((NewFeedbackItemDetailsActivity) context).a(comment);
		((NewFeedbackItemDetailsActivity) context).a(false);
		
		// commentMessageString is built here but not used by the request below.
		String commentMessageStringPrefix = "COMMENT: ";
		String commentMessageString = commentMessageStringPrefix + comment;
		
		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {
				String url = q.g;
				JSONObject params = new JSONObject();
				JSONObject dataParams = new JSONObject();
				// If building the JSON fails, the request is still sent, with whatever fields were
				// added before the failure.
				try {
					// The comment is read back from the activity rather than taken from the method
					// argument, so it is whatever a(comment) stored before this task ran.
					dataParams.put("comment", ((NewFeedbackItemDetailsActivity) context).b());
					dataParams.put("feedback_id", ((NewFeedbackItemDetailsActivity) context).d().at());
					
					params.put("requestUrl", url);
					params.put("requestData", dataParams);
				} catch (Exception e2) {}
				
				((NewFeedbackItemDetailsActivity) context).a(((NewFeedbackItemDetailsActivity) context).new b(params));
				((NewFeedbackItemDetailsActivity) context).e().execute();
			}
		});
	}
	
	public void toastAlert() {
	}
	
	public void popupAlert() {
		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage("Please provide a comment before submitting.")
				       .setNeutralButton("OK", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				                dialog.cancel();
				           }
				       });
				((NewFeedbackItemDetailsActivity) context).a(builder.create());
				((NewFeedbackItemDetailsActivity) context).a().show();
			}
		});
	}
	
	public void flagItem() {
	    ((Activity) context).runOnUiThread(new Runnable() {
    		public void run() {
    			// Any exception here, including a failed execute, is swallowed and nothing is sent
    			// or shown.
    			try {
    				String url = q.ci;
    				JSONObject params = new JSONObject();
    				JSONObject dataParams = new JSONObject();
    				
    				dataParams.put("feedback_id", ((NewFeedbackItemDetailsActivity) context).d().at());
    				
    				params.put("requestUrl", url);
    				params.put("requestData", dataParams);
    				
    				((NewFeedbackItemDetailsActivity) context).a(((NewFeedbackItemDetailsActivity) context).new b(params));
    				((NewFeedbackItemDetailsActivity) context).e().execute();
    			} catch (Exception e2) {}
    		}
    	});
	}
}
