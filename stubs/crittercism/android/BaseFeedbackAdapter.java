// Stand-in for the Crittercism SDK's adapter of the forum lists: one view per row, tagged with its row
// (headers, buttons that run their click listener, and feedback items).
package crittercism.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.json.JSONArray;

import java.util.List;
import java.util.Vector;

public class BaseFeedbackAdapter extends BaseAdapter {
  protected final Context context;
  public List items;

  public BaseFeedbackAdapter(Context context, Vector items) {
    this.context = context;
    this.items = new Vector(items);
  }

  public void clearItems() {
    items.clear();
  }

  public void setItems(Vector rows) {
    items = new Vector(rows);
  }

  public int getCount() {
    return items.size();
  }

  public Object getItem(int position) {
    return items.get(position);
  }

  public long getItemId(int position) {
    return position;
  }

  @Override
  public boolean areAllItemsEnabled() {
    return false;
  }

  @Override
  public boolean isEnabled(int position) {
    return ((FeedbackRow) items.get(position)).getRowType() != FeedbackRowType.HEADER;
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    FeedbackRow row = (FeedbackRow) items.get(position);
    TextView view = new TextView(context);
    view.setTag(row);
    view.setPadding(16, 12, 16, 12);
    view.setTextColor(Color.BLACK);
    if (row instanceof FeedbackHeaderRow) {
      view.setText(((FeedbackHeaderRow) row).title);
      view.setTypeface(Typeface.DEFAULT_BOLD);
      view.setBackgroundColor(0xffe6e6e6);
    } else if (row instanceof FeedbackActionRow) {
      view.setText(((FeedbackActionRow) row).label);
      view.setTextColor(0xff0099cc);
      view.setGravity(Gravity.CENTER);
      view.setOnClickListener(((FeedbackActionRow) row).clickListener);
    } else {
      FeedbackItem item = (FeedbackItem) row;
      JSONArray comments = item.toJson().optJSONArray("comments");
      view.setText(item.getFeedbackId().equals("") ? "None yet." : item.getTitle() + "\n" + item.getVotes()
          + " votes, " + (comments == null ? 0 : comments.length()) + " comments");
    }
    return view;
  }
}
