/*
 * Keeps the two issue lists, most common and latest, that IssueFilter narrows and the activity's
 * buildIssueItems turns into display rows, on top of the row list held by the base adapter. Both
 * lists start as copies of the activity's popularItems and latestItems. The setters swap in fresh
 * copies, and getFilter creates one IssueFilter on first use and reuses it after that.
 */
package com.crittercism;

import android.content.Context;
import android.widget.Filter;
import android.widget.Filterable;

import crittercism.android.BaseFeedbackAdapter;

import java.util.Vector;

/**
 * This class is used with BaseFeedbackActivity to contain the most
 * recent and most common issues for an app.
 */
final class FeedbackIssueAdapter extends BaseFeedbackAdapter implements Filterable {

  final NewFeedbackIssueListActivity activity;

  private Filter cachedFilter = null;
  Vector commonIssues = null;

  Vector latestIssues = null;

  public FeedbackIssueAdapter(NewFeedbackIssueListActivity activity,
      Context context, Vector rows) {
    super(context, rows);
    this.activity = activity;
    this.commonIssues = new Vector(activity.popularItems);
    this.latestIssues = new Vector(activity.latestItems);
  }

  public final Vector getCommonIssues() {
    return this.commonIssues;
  }

  public final void setCommonIssues(Vector issues) {
    // The old vector is cleared before it is replaced, so any caller still holding the vector
    // returned by getCommonIssues sees it emptied.
    this.commonIssues.clear();
    this.commonIssues = new Vector(issues);
  }

  public final Vector getLatestIssues() {
    return this.latestIssues;
  }

  public final void setLatestIssues(Vector issues) {
    this.latestIssues.clear();
    this.latestIssues = new Vector(issues);
  }

  @Override
  public final Filter getFilter() {
    if (this.cachedFilter == null) {
      this.cachedFilter = new IssueFilter(this);
    }

    return this.cachedFilter;
  }
};
