/*
 * Narrows the feedback list to the items whose searchable text contains the typed search text,
 * then rebuilds the paged row list from the matches. performFiltering fills the adapter's
 * latestItems and popularItems vectors from the activity's full lists and passes them to the
 * activity's buildItems. publishResults then swaps the adapter's rows for the new ones. It also
 * hides the progress bar and shows the search field and list if they are still hidden. Both
 * methods read and write state owned by the adapter and the activity.
 */
package com.crittercism;

import android.view.View;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.ProgressBar;

import crittercism.android.FeedbackRow;
import crittercism.android.FeedbackRowType;
import crittercism.android.FeedbackItem;

import java.util.Enumeration;
import java.util.Vector;

final class FeedbackFilter extends Filter {

    final FeedbackListAdapter adapter;

    FeedbackFilter(FeedbackListAdapter adapter_) {

      super();
      adapter = adapter_;

    }

    @Override
    public final FilterResults performFiltering(CharSequence constraint) {

      FilterResults results = new FilterResults();
      Vector values;

      // A null constraint leaves the adapter's vectors as they are, so buildItems only repaginates
      // the last result. The match is a case-sensitive substring test, and an empty constraint
      // matches every item.
      if (constraint != null) {

        // The vectors are cleared and refilled from the activity's full lists. Each search
        // therefore starts from every item, not from the previous result.
        adapter.latestItems.clear();
        adapter.popularItems.clear();

        Enumeration e = adapter.activity.latestItems.elements();

        while (e.hasMoreElements()) {

          FeedbackItem sv = (FeedbackItem) e.nextElement();

          if (sv.getSearchableText().contains(constraint)) {

            adapter.latestItems.add(sv);

          }

        }

        e = adapter.activity.popularItems.elements();

        while (e.hasMoreElements()) {

          FeedbackItem sv = (FeedbackItem) e.nextElement();

          if (sv.getSearchableText().contains(constraint)) {

            adapter.popularItems.add(sv);

          }

        }

      }

      // buildItems may also move currentPage back. For example, on page 3 with 25 matches,
      // (3-1)*20 = 40 >= 25, so the page becomes ceil(25/20) = 2.
      values = adapter.activity.buildItems(adapter.latestItems, adapter.popularItems);

      // The count covers every row, including headers and action rows, not only the matching
      // items.
      results.count = values.size();
      results.values = values;

      String s = "performFiltering: paginatedViewData size: " + Integer.toString(values.size());
      s = "performFiltering: latestFeedbackResultsVector size: " + Integer.toString(adapter.latestItems.size());
      s = "performFiltering: popularFeedbackResultsVector size: " + Integer.toString(adapter.popularItems.size());

      return results;

    }

    @Override
    public final void publishResults(CharSequence constraint, FilterResults results) {

        adapter.clearItems();
        adapter.notifyDataSetChanged();

        adapter.setItems((Vector) results.values);
        adapter.notifyDataSetChanged();

        FeedbackRow fr;

        for (int i = 0; i < adapter.items.size(); i++) {

          if (((FeedbackRow) adapter.items.get(i)).getRowType() == FeedbackRowType.FEEDBACK_ITEM) {
            fr = (FeedbackRow) adapter.items.get(i);
          }

        }

        // The view with id 48 is cast to a ProgressBar and hidden once results arrive. If it is
        // absent, nothing happens.
        ProgressBar pb = (ProgressBar) adapter.activity.findViewById(48);

        if (pb != null) {
          pb.setVisibility(View.GONE);
        }

        // createLayout starts the search field as INVISIBLE, so the first published result reveals
        // it together with the list view with id 41.
        if (adapter.activity.searchField.getVisibility() == View.INVISIBLE)
        {
          adapter.activity.searchField.setVisibility(View.VISIBLE);
          ((ListView) adapter.activity.findViewById(41)).setVisibility(View.VISIBLE);
        }

    }

}
