// Stand-in for the Crittercism SDK's kinds of forum list rows.
package crittercism.android;

public enum FeedbackRowType {
  HEADER, ACTION, FEEDBACK_ITEM
}
