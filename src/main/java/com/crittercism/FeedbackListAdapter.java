/*
 * Adapter for the feedback list, holding its own copies of the activity's latest and popular
 * vectors, which FeedbackFilter narrows in place. It also keeps two parallel lists. constraints
 * holds search prefixes, and indexLists holds, for each prefix, the encoded positions of the items
 * that match it. Entry 0 is always the empty prefix paired with every item. updateIndex rebuilds
 * both from the activity's current search text, and getFilter hands out one cached filter.
 */
package com.crittercism;

import android.content.Context;
import android.widget.Filter;
import android.widget.Filterable;

import crittercism.android.BaseFeedbackAdapter;
import crittercism.android.FeedbackItem;

import java.util.ArrayList;
import java.util.Vector;

final class FeedbackListAdapter extends BaseFeedbackAdapter implements Filterable {

    final NewFeedbackQuestionListActivity activity;

    private FeedbackFilter filter = null;

    /**
     * indexLists.get(n) belongs to constraints.get(n). Positions are encoded so one list covers
     * both vectors: latest item j is stored as j+1 and popular item k as -(k+1). Zero never
     * occurs, and the sign picks the vector; for example, popular item 2 is stored as -3.
     */
    private ArrayList indexLists = new ArrayList();
    private ArrayList constraints = new ArrayList();

    /**
     * These are package-visible because FeedbackFilter clears and refills them directly.
     */
    Vector popularItems = new Vector();
    Vector latestItems = new Vector();

    public FeedbackListAdapter(NewFeedbackQuestionListActivity activity_, Context context, Vector tmp) {

        super(context, tmp);

        activity = activity_;

        // The copies must be made before rebuildIndexLists, which reads their sizes.
        setLatestItems(activity.latestItems);
        setPopularItems(activity.popularItems);

        rebuildIndexLists();
        resetConstraints();

    }

    // For bookkeeping
    private void logIndexLists()
    {

        String s;

        for (int i = 0; i < indexLists.size(); i++) {

            s = "indexList[" + i + "]: ";

            ArrayList indices = (ArrayList) indexLists.get(i);

            for (int j = 0; j < indices.size(); j++) { s = s + indices.get(j) + " "; }

        }

    }

    // For bookkeeping
    private void logConstraints()
    {
        String s;

        for (int i = 0; i < constraints.size(); i++) {

            s = "previousConstraint[" + i + "]: " + constraints.get(i);

        }

    }

    private void rebuildIndexLists()
    {

        indexLists.clear();

        ArrayList tmpIndexList = new ArrayList();

        // Build initial index across all items
        for (int i = 1; i <= latestItems.size(); i++) { tmpIndexList.add(i); }
        // For 3 popular items this appends -1, -2, -3 after the 1-based latest positions.
        for (int i = -1; i >= (popularItems.size() * -1); i--) { tmpIndexList.add(i); }

        indexLists.add(tmpIndexList);

        logIndexLists();

    }

    private void resetConstraints()
    {

        constraints.clear();
        // The empty string lines up with the full index list added by rebuildIndexLists at
        // position 0.
        constraints.add(new String());
        logConstraints();

    }

    public final Vector getPopularItems() {

        return popularItems;

    }

    public final void setPopularItems(Vector newItems)
    {

        popularItems.clear();
        // The clear empties the vector that getPopularItems returned earlier. The field then gets
        // a fresh copy, so the filter's in-place edits never reach the activity's vector.
        popularItems = new Vector(newItems);

    }

    public final Vector getLatestItems() {

        return latestItems;

    }

    public final void setLatestItems(Vector newItems)
    {

        latestItems.clear();
        // Same pattern as setPopularItems: the old vector is emptied and the adapter keeps a
        // private copy.
        latestItems = new Vector(newItems);

    }

    public final void updateIndex() {

        String searchText = activity.getSearchText();

        rebuildIndexLists();
        resetConstraints();

        // searchText might still be empty
        if (searchText.length() > 0) {

            // This adds prefixes of length 1 to length-1 and leaves out the full text; for "abc"
            // it adds "a" and "ab". Matching scans the activity's unfiltered lists, so the stored
            // positions refer to those lists.
            for (int i = 1; i <= ((searchText.length()) - 1); i++) {

                String fragment = searchText.substring(0, i);

                ArrayList indices = new ArrayList();

                for (int j = 0; j < activity.latestItems.size(); j++) {
                    if ( ((FeedbackItem) activity.latestItems.get(j)).getSearchableText().contains(fragment) ) {
                        indices.add(j+1);
                    }
                }

                for (int k = 0; k < activity.popularItems.size(); k++) {
                    if ( ((FeedbackItem) activity.popularItems.get(k)).getSearchableText().contains(fragment) ) {
                        indices.add(((k) * -1) - 1);
                    }
                }

                // Update structures
                constraints.add(fragment);
                indexLists.add(indices);

            }

        }

        // bookkeeping
        logIndexLists();
        logConstraints();

    }

    public final Filter getFilter() {

        // The filter is created on first request and reused afterwards, so every search goes
        // through the same FeedbackFilter.
        if (filter == null) {

            filter = new FeedbackFilter(this);

        }

        return filter;

    }

}
