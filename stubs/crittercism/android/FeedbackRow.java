// Stand-in for the Crittercism SDK's forum list row.
package crittercism.android;

public interface FeedbackRow {
  FeedbackRowType getRowType();
}
