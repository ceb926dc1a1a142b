package com.crittercism;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.webkit.JavascriptInterface;

import crittercism.android.ApiEndpoints;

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
	@JavascriptInterface
	public void toggleVote(final String currentStatus) {
		((NewFeedbackItemDetailsActivity) this.context).setVoteToggle(currentStatus);
		
		((Activity) this.context).runOnUiThread(new Runnable() {
			public void run() {
				try {
					// The vote state is read back from the activity inside the UI-thread task, so
					// it reflects whatever setVoteToggle(currentStatus) stored before this task was posted;
					// the JSON must carry a boolean "toggle" key or the whole send is skipped.
					JSONObject jo = new JSONObject(((NewFeedbackItemDetailsActivity) context).getVoteToggle());
					boolean newStatus = jo.getBoolean("toggle");
					String status = "False.";
					if ( newStatus ) {
						status = "True.";
					}
					// statusMessage is built but never sent; only dataParams goes to the server.
					String statusMessage = "has " + ((NewFeedbackItemDetailsActivity) context).getFeedbackItem().getTitle() + " too? " + status;
					
					String toggleURL = ApiEndpoints.voteUrl;
					JSONObject dataParams = new JSONObject();
					dataParams.put("feedback_id", ((NewFeedbackItemDetailsActivity) context).getFeedbackItem().getFeedbackId());
					// The server vote is +1 when the toggle is now true and -1 when it is false.
					int intStatus = 1;
					if ( !newStatus ) {
						intStatus = -1;
					}
					dataParams.put("vote", intStatus);
					
					JSONObject params = new JSONObject();
					params.put("requestUrl", toggleURL);
					params.put("requestData", dataParams);
					
					((NewFeedbackItemDetailsActivity) context).setSubmissionTask(new FeedbackRequestTask((NewFeedbackItemDetailsActivity) context, params));
					
					((NewFeedbackItemDetailsActivity) context).getSubmissionTask().execute();
				} catch (Exception e) {
				}
			}
		});
	}
	
	/*
	 * Called from JavaScript to go to the reply page.
	 */
	@JavascriptInterface
	public void goToReplyPage() {
		((NewFeedbackItemDetailsActivity) context).setOnReplyPage(true);
	}
	
	/**
	 * Posts user-generated comment for feedback item.
	 */
	@JavascriptInterface
	public void sendComment(String comment) {
		((NewFeedbackItemDetailsActivity) context).setReplyPage(comment);
		((NewFeedbackItemDetailsActivity) context).setOnReplyPage(false);
		
		// commentMessageString is built here but not used by the request below.
		String commentMessageStringPrefix = "COMMENT: ";
		String commentMessageString = commentMessageStringPrefix + comment;
		
		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {
				String url = ApiEndpoints.commentUrl;
				JSONObject params = new JSONObject();
				JSONObject dataParams = new JSONObject();
				// If building the JSON fails, the request is still sent, with whatever fields were
				// added before the failure.
				try {
					// The comment is read back from the activity rather than taken from the method
					// argument, so it is whatever setReplyPage(comment) stored before this task ran.
					dataParams.put("comment", ((NewFeedbackItemDetailsActivity) context).getReplyPage());
					dataParams.put("feedback_id", ((NewFeedbackItemDetailsActivity) context).getFeedbackItem().getFeedbackId());
					
					params.put("requestUrl", url);
					params.put("requestData", dataParams);
				} catch (Exception e2) {}
				
				((NewFeedbackItemDetailsActivity) context).setSubmissionTask(new FeedbackRequestTask((NewFeedbackItemDetailsActivity) context, params));
				((NewFeedbackItemDetailsActivity) context).getSubmissionTask().execute();
			}
		});
	}
	
	@JavascriptInterface
	public void toastAlert() {
	}
	
	@JavascriptInterface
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
				((NewFeedbackItemDetailsActivity) context).setAlertDialog(builder.create());
				((NewFeedbackItemDetailsActivity) context).getAlertDialog().show();
			}
		});
	}
	
	@JavascriptInterface
	public void flagItem() {
	    ((Activity) context).runOnUiThread(new Runnable() {
    		public void run() {
    			// Any exception here, including a failed execute, is swallowed and nothing is sent
    			// or shown.
    			try {
    				String url = ApiEndpoints.flagUrl;
    				JSONObject params = new JSONObject();
    				JSONObject dataParams = new JSONObject();
    				
    				dataParams.put("feedback_id", ((NewFeedbackItemDetailsActivity) context).getFeedbackItem().getFeedbackId());
    				
    				params.put("requestUrl", url);
    				params.put("requestData", dataParams);
    				
    				((NewFeedbackItemDetailsActivity) context).setSubmissionTask(new FeedbackRequestTask((NewFeedbackItemDetailsActivity) context, params));
    				((NewFeedbackItemDetailsActivity) context).getSubmissionTask().execute();
    			} catch (Exception e2) {}
    		}
    	});
	}
}
