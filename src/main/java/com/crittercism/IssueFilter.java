/*
 * Narrows the activity's popular and latest issues to one sub-category and turns them into display
 * rows for FeedbackIssueAdapter. performFiltering writes the matches straight into the owner's
 * commonIssues and latestIssues, which the paging buttons later read back, and then calls the
 * activity's buildIssueItems. publishResults swaps the new rows into the adapter and reveals the
 * list views on the UI thread.
 */
package com.crittercism;

import android.view.View;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.ProgressBar;

import crittercism.android.FeedbackItem;

import java.util.Vector;

/**
 * Filters the activity's issues by issue type (sub-category), rebuilds the rows, then shows them on
 * the UI thread in publishResults.
 */
final class IssueFilter extends Filter {

  final FeedbackIssueAdapter owner;

  public IssueFilter(FeedbackIssueAdapter owner) {
    super();
    this.owner = owner;
  }

  @Override
  public final Filter.FilterResults performFiltering(CharSequence viewTag) {
    Filter.FilterResults results = new Filter.FilterResults();
    // Both lists are emptied first, so a null tag leaves them empty and buildIssueItems shows
    // blank sections with "Viewing 0 issues."
    this.owner.commonIssues.clear();
    this.owner.latestIssues.clear();

    if (viewTag != null) {
      if (viewTag.equals("all")) {
        this.owner.commonIssues = new Vector(this.owner.activity.popularItems);
        this.owner.latestIssues = new Vector(this.owner.activity.latestItems);
      } else {
        for (int i = 0; i < this.owner.activity.popularItems.size(); i++) {
          FeedbackItem c = (FeedbackItem) this.owner.activity.popularItems.get(i);
          // An issue matches when its sub-category equals the tag; under "other", issues with an
          // empty sub-category match too, so "crashes" skips an untagged issue but "other" keeps
          // it.
          if (c.getSubCategory().equals(viewTag)) {
            this.owner.commonIssues.add(c);
          } else if (c.getSubCategory().equals("") && viewTag.equals("other")) {
            this.owner.commonIssues.add(c);
          }
        }
        for (int i = 0; i < this.owner.activity.latestItems.size(); i++) {
          FeedbackItem l = (FeedbackItem) this.owner.activity.latestItems.get(i);
          if (l.getSubCategory().equals(viewTag)) {
            this.owner.latestIssues.add(l);
          } else if (l.getSubCategory().equals("") && viewTag.equals("other")) {
            this.owner.latestIssues.add(l);
          }
        }
      }
    }

    // buildIssueItems may also lower the activity's currentPage when the filtered list has fewer
    // pages than before.
    Vector rows = this.owner.activity.buildIssueItems(this.owner.latestIssues,
        this.owner.commonIssues);

    results.count = rows.size();
    results.values = rows;
    return results;
  }

  @Override
  public final void publishResults(CharSequence viewTag, Filter.FilterResults results) {
    // The adapter is cleared and notified before the new rows go in, then notified again once they
    // are set.
    this.owner.clearItems();
    this.owner.notifyDataSetChanged();
    Vector rows = (Vector) results.values;
    this.owner.setItems(rows);
    this.owner.notifyDataSetChanged();
    // Hides the progress bar with id 48 once results arrive, if the layout has one.
    ProgressBar spin = (ProgressBar) this.owner.activity.findViewById(48);

    if (spin != null) {
      spin.setVisibility(View.GONE);
    }
    // Only the first results reveal the spinner and the list with id 41, which start hidden; later
    // filters find the spinner already visible.
    if (this.owner.activity.filterSpinner.getVisibility() == View.INVISIBLE) {
      this.owner.activity.filterSpinner.setVisibility(View.VISIBLE);
      ListView box = (ListView) this.owner.activity.findViewById(41);
      box.setVisibility(View.VISIBLE);
    }
  }
};
