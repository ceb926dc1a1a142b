// Stand-in for the Crittercism SDK's button row of the forum lists.
package crittercism.android;

import android.view.View;

public class FeedbackActionRow implements FeedbackRow {
  public String label;
  public View.OnClickListener clickListener = null;

  public FeedbackActionRow() {
    this("");
  }

  public FeedbackActionRow(String label) {
    this.label = label;
  }

  public FeedbackRowType getRowType() {
    return FeedbackRowType.ACTION;
  }
}
