/*
 * Supplies the filter spinner's options as TextViews, one per label string, and tags each view
 * with the filter key that the rest of the list code uses. When an option is selected, the
 * activity reads that tag and passes it to IssueFilter, which compares it with each issue's
 * sub-category. getView draws the closed spinner in light text, and getDropDownView draws the open
 * list in black centred text.
 */
package com.crittercism;

import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.crittercism.app.Crittercism;

import java.util.ArrayList;

/*
 * This class handles the Drop down list's choices that's implemented as a
 * Spinner.
 */
final class FilterOptionAdapter extends ArrayAdapter {

  /**
   * Serves as the Context for new TextViews and gives access to the scaleToPixels helper through
   * its crittercism field.
   */
  final NewFeedbackIssueListActivity activity;
  /**
   * Replaced by the constructor's list, the same list that goes to the superclass; getCount and
   * both view methods read this field rather than the superclass.
   */
  private ArrayList items = new ArrayList();

  public FilterOptionAdapter(NewFeedbackIssueListActivity activity,
      ArrayList objects) {
    super(activity, 0, objects);
    this.activity = activity;
    this.items = objects;
  }

  @Override
  public final int getCount() {
    return this.items.size();
  }

  @Override
  public final Object getItem(int position) {
    // Returns null for every position; the label text is read straight from items inside the view
    // methods.
    return null;
  }

  @Override
  public final long getItemId(int position) {
    return 0;
  }

  @Override
  public final int getItemViewType(int position) {
    return -1;
  }

  // drop down view
  @Override
  public final View getDropDownView(int position, View convertView, ViewGroup parent) {
    TextView spinnerOptions;
    // A recycled view is kept only when its text already equals this position's label; any other
    // view is replaced with a new one, so a label and another option's tag never end up on the
    // same view.
    if (convertView == null
        || !((TextView) convertView).getText().equals(
            this.items.get(position))) {
      spinnerOptions = new TextView(this.activity);
      String text = (String) this.items.get(position);
      spinnerOptions.setText(text);

      // The tags are the filter keys. "all" keeps every issue, "other" also matches issues with an
      // empty sub-category, and updateList maps the keys back to positions 0 to 4 in this same
      // order. A label outside these five gets no tag.
      if (text.equals("Show All Issues")) {
        spinnerOptions.setTag("all");
      } else if (text.equals("App is Crashing")) {
        spinnerOptions.setTag("crashes");
      } else if (text.equals("App is Slow")) {
        spinnerOptions.setTag("slow");
      } else if (text.equals("App Freezes")) {
        spinnerOptions.setTag("freezing");
      } else if (text.equals("Other")) {
        spinnerOptions.setTag("other");
      }

      // Drop-down text is scaled from 20 for every layout size, unlike the closed view, which
      // shrinks on small layouts.
      spinnerOptions.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.activity.crittercism.scaleToPixels(20));
      spinnerOptions.setTextColor(Color.BLACK);
      spinnerOptions.setGravity(Gravity.CENTER);
    } else {
      spinnerOptions = (TextView) convertView;
    }
    // Set on reused views as well as new ones: full width, height wrapped to the text.
    spinnerOptions.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

    return spinnerOptions;
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {
    TextView spinnerOptions = (TextView) convertView;
    if (convertView == null) {
      spinnerOptions = new TextView(this.activity);
      String text = (String) this.items.get(position);
      spinnerOptions.setText(text);

      if (text.equals("Show All Issues")) {
        spinnerOptions.setTag("all");
      } else if (text.equals("App is Crashing")) {
        spinnerOptions.setTag("crashes");
      } else if (text.equals("App is Slow")) {
        spinnerOptions.setTag("slow");
      } else if (text.equals("App Freezes")) {
        spinnerOptions.setTag("freezing");
      } else if (text.equals("Other")) {
        spinnerOptions.setTag("other");
      }

      // Small layouts use text scaled from 15 instead of 20; both branches wrap width and height
      // to the content.
      if (Crittercism.isSmallLayout()) {
        spinnerOptions.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.activity.crittercism.scaleToPixels(15));
        spinnerOptions.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
      } else {
        spinnerOptions.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.activity.crittercism.scaleToPixels(20));
        spinnerOptions.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
      }

      // An opaque ARGB light grey, used for the text on the closed spinner face.
      spinnerOptions.setTextColor(0xffe6e6e6);

      spinnerOptions.setGravity(Gravity.CENTER);
    }

    return spinnerOptions;
  }

  @Override
  public final boolean hasStableIds() {
    return true;
  }

  @Override
  public final boolean isEmpty() {
    return this.getCount() == 0;
  }

  @Override
  public final void registerDataSetObserver(DataSetObserver observer) {
  }

  @Override
  public final void unregisterDataSetObserver(DataSetObserver observer) {
  }

  @Override
  public final int getViewTypeCount() {
    return 1;
  }
}
