// Stand-in for the Crittercism SDK's header row of the forum lists (a section title or a line of text).
package crittercism.android;

public class FeedbackHeaderRow implements FeedbackRow {
  public final String title;

  public FeedbackHeaderRow(String title) {
    this.title = title;
  }

  public FeedbackRowType getRowType() {
    return FeedbackRowType.HEADER;
  }
}
