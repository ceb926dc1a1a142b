/*
 * Shows the app's issues as a paged list that can be narrowed by sub-category. createLayout builds
 * a header with a title and a hidden filter spinner, and onCreate makes the FeedbackIssueAdapter.
 * When the base class delivers loaded issues to onFeedbackLoaded, the list view and spinner are
 * wired up and updateList builds the first rows. buildIssueItems reads and writes currentPage,
 * which is shared with the paging buttons, IssueFilter and updateList. Choosing a spinner option
 * runs the adapter's filter, which narrows the adapter's issue vectors and calls buildIssueItems
 * again. A load error is reported on a background thread and shown in a dialog whose button
 * finishes the activity.
 */
package com.crittercism;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.crittercism.app.Crittercism;

import crittercism.android.FeedbackActionRow;
import crittercism.android.BaseFeedbackActivity;
import crittercism.android.BaseFeedbackAdapter;
import crittercism.android.FeedbackRequestException;
import crittercism.android.FeedbackHeaderRow;
import crittercism.android.RoundRectDrawable;
import crittercism.android.FeedbackRow;
import crittercism.android.FeedbackRowType;
import crittercism.android.FeedbackItem;

import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

/**
 * The feedback menu item. This activity shows a list of app issues that can
 * be filtered by issue type.
 */

public class NewFeedbackIssueListActivity extends BaseFeedbackActivity {
  // Data Adapter
  BaseFeedbackAdapter issueAdapter = null;
  /**
   * Kept as a field because IssueFilter reveals it when the first results arrive and updateList
   * sets its selection.
   */
  Spinner filterSpinner = null;
  Crittercism crittercism = Crittercism.getInstance();
  /**
   * Carries the failure from onFeedbackLoaded to the UI-thread runnable, which uses it to pick the
   * dialog message and then sets it back to null.
   */
  Exception lastError = null;

  /**
   * Build feedback activity content view
   * @return a view representing the feedback list activity's UI components
   */
  @Override
  final protected View createLayout() {
    LinearLayout body = new LinearLayout(this);
    // The title gets id 40 so that the spinner's BELOW rule can place the spinner under it.
    body.setId(1);
    body.setOrientation(LinearLayout.VERTICAL);
    body.setLayoutParams(new RelativeLayout.LayoutParams(
        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    body.setPadding(0, 0, 0, this.crittercism.scaleToPixels(5));
    TextView title = new TextView(this);
    title.setId(40);
    title.setText("Filter by Issue Type:");
    title.setTextColor(Color.BLACK);
    title.setGravity(Gravity.CENTER);
    // Small layouts get text scaled from 15 and a title 25 high; other layouts use 20 and 50.
    if (Crittercism.isSmallLayout()) {
      title.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.crittercism.scaleToPixels(15));
      title.setLayoutParams(new RelativeLayout.LayoutParams(
          LayoutParams.MATCH_PARENT, this.crittercism.scaleToPixels(25)));
    } else {
      title.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.crittercism.scaleToPixels(20));
      title.setLayoutParams(new RelativeLayout.LayoutParams(
          LayoutParams.MATCH_PARENT, this.crittercism.scaleToPixels(50)));
    }
    this.filterSpinner = new Spinner(this);
    this.filterSpinner.setBackgroundResource(android.R.drawable.btn_default);
    if (Crittercism.isSmallLayout()) {
      // The spinner is as wide as the screen minus a scaled 30 pixels and is centred under the
      // title.
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
          getResources().getDisplayMetrics().widthPixels
              - this.crittercism.scaleToPixels(30), LayoutParams.WRAP_CONTENT);
      params.addRule(RelativeLayout.CENTER_HORIZONTAL);
      params.addRule(RelativeLayout.BELOW, 40);
      this.filterSpinner.setLayoutParams(params);
      // The two branches differ only in corner radius, scaled from 10 on small layouts and from 20
      // otherwise; the same radius is used for all eight corner values.
      float radius = this.crittercism.scaleToPixels(10);
      RoundRectDrawable d = new RoundRectDrawable(
          new RoundRectShape(new float[] { radius, radius, radius, radius,
              radius, radius, radius, radius }, null, null));
      d.getPaint().setShader(
          new LinearGradient(0, 0, this.filterSpinner.getWidth(), this.crittercism.scaleToPixels(
              100), new int[] { 0xffe6e6e6, 0xff000000 }, new float[] { 0, 0.1f },
              TileMode.REPEAT));
      d.getShaderPaint().setShader(
          new LinearGradient(0, 0, this.filterSpinner.getWidth(), this.crittercism.scaleToPixels(
              50), new int[] { 0xff999999, 0xff000000 }, new float[] { 0, 0.1f },
              TileMode.REPEAT));
      this.filterSpinner.setBackgroundDrawable(d);
    } else {
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
          getResources().getDisplayMetrics().widthPixels
              - this.crittercism.scaleToPixels(30), LayoutParams.WRAP_CONTENT);
      params.addRule(RelativeLayout.CENTER_HORIZONTAL);
      params.addRule(RelativeLayout.BELOW, 40);
      this.filterSpinner.setLayoutParams(params);
      float radius = this.crittercism.scaleToPixels(20);
      RoundRectDrawable d = new RoundRectDrawable(
          new RoundRectShape(new float[] { radius, radius, radius, radius,
              radius, radius, radius, radius }, null, null));
      d.getPaint().setShader(
          new LinearGradient(0, 0, this.filterSpinner.getWidth(), this.crittercism.scaleToPixels(
              100), new int[] { 0xffe6e6e6, 0xff000000 }, new float[] { 0, 0.1f },
              TileMode.REPEAT));
      d.getShaderPaint().setShader(
          new LinearGradient(0, 0, this.filterSpinner.getWidth(), this.crittercism.scaleToPixels(
              50), new int[] { 0xff999999, 0xff000000 }, new float[] { 0, 0.1f },
              TileMode.REPEAT));
      this.filterSpinner.setBackgroundDrawable(d);
    }
    this.filterSpinner.setPrompt("Filter By Issue Type");
    // Kept invisible until IssueFilter.publishResults shows it along with the list.
    this.filterSpinner.setVisibility(View.INVISIBLE);
    RelativeLayout issueHead = new RelativeLayout(this);
    issueHead.addView(title);
    issueHead.addView(this.filterSpinner);
    body.addView(issueHead);
    return body;

  }

  /**
   * Function called to build feedback items
   * @param latestIssues most recent issues
   * @param commonIssues most common issues, shown in pages of 20
   * @return list of RowItems to be displayed
   */
  final protected Vector buildIssueItems(Vector latestIssues, Vector commonIssues) {
    // Builds rows in a fixed order: latest section (page 1 only), common section for the current
    // page, a paging summary, optional previous and next buttons, the report button, and an empty
    // footer header.
    Vector rows = new Vector();

    // The latest section appears only on page 1 and holds at most 2 issues, so 5 latest issues
    // still show only the first two.
    if (this.currentPage == 1) {
      rows.add(new FeedbackHeaderRow("Latest Issues"));
      if (latestIssues.size() > 0) {
        for (int i = 0; i < Math.min(latestIssues.size(), 2); i++) {
          rows.add(latestIssues.get(i));
        }
      } else {
        // A blank FeedbackItem stands in for an empty section. Its feedback id is
        // empty, so the click handler treats it as a row with no action.
        rows.add(new FeedbackItem());
      }
    }

    // Clamps page when the list has shrunk, for example after filtering. With 45 issues and page
    // 5, page becomes ceil(45/20) = 3; with 40 issues page 3 becomes 2.
    if (((this.currentPage - 1) * 20) >= commonIssues.size()) {
      if (commonIssues.size() > 0) {
        this.currentPage = (int) Math.ceil(commonIssues.size() / 20.0);
      } else {
        this.currentPage = 1;
      }
    }

    // Most common Issues
    rows.add(new FeedbackHeaderRow("Most Common Issues"));
    if (commonIssues.size() > 0) {
      // Shows 20 issues per page. With 45 issues, page 2 covers indices 20 to 39 and page 3 covers
      // indices 40 to 44.
      for (int i = (this.currentPage - 1) * 20; i < Math.min(commonIssues.size(), this.currentPage * 20); i++) {
        rows.add(commonIssues.get(i));
      }
    } else {
      rows.add(new FeedbackItem());
    }

    // Paging summary
    String key = new String();
    // Summary examples: page 2 of 45 gives "Viewing 21-40 of 45 issues.", a single issue gives
    // "Viewing 1-1 of 1 issue.", and an empty list gives "Viewing 0 issues."
    if (commonIssues.isEmpty()) {
      key = key + "Viewing 0";
    } else {
      key = key + "Viewing "
          + Integer.toString((this.currentPage - 1) * 20 + 1) + "-"
          + Integer.toString(Math.min(commonIssues.size(), this.currentPage * 20))
          + " of " + Integer.toString(commonIssues.size());
    }

    if (commonIssues.size() != 1) {
      key = key + " issues.";
    } else {
      key = key + " issue.";
    }

    rows.add(new FeedbackHeaderRow(key));
    if (this.currentPage > 1) {
      FeedbackActionRow showPrevIssues = new FeedbackActionRow("Show Previous 20 Issues");
      showPrevIssues.clickListener = new OnClickListener() {
        @Override
        public final void onClick(View view) {
          // Both paging handlers rebuild from the adapter's vectors rather than the full lists, so
          // the active filter stays in effect while the page changes.
          NewFeedbackIssueListActivity.this.setPage(NewFeedbackIssueListActivity.this.getPage() - 1);
          Vector latestIssues = ((FeedbackIssueAdapter) NewFeedbackIssueListActivity.this.issueAdapter).getLatestIssues();
          Vector commonIssues = ((FeedbackIssueAdapter) NewFeedbackIssueListActivity.this.issueAdapter).getCommonIssues();
          Vector rows = NewFeedbackIssueListActivity.this.buildIssueItems(latestIssues, commonIssues);
          ((FeedbackIssueAdapter) NewFeedbackIssueListActivity.this.issueAdapter).clearItems();
          ((FeedbackIssueAdapter) NewFeedbackIssueListActivity.this.issueAdapter).notifyDataSetChanged();
          ((FeedbackIssueAdapter) NewFeedbackIssueListActivity.this.issueAdapter).setItems(rows);
          ((FeedbackIssueAdapter) NewFeedbackIssueListActivity.this.issueAdapter).notifyDataSetChanged();
        }
      };
      rows.add(showPrevIssues);
    }

    // The next button appears only while issues remain beyond the current page; with 40 issues on
    // page 2, 2*20 < 40 is false, so no button is shown.
    if (this.currentPage * 20 < commonIssues.size()) {
      FeedbackActionRow showNextIssues = new FeedbackActionRow();
      showNextIssues.clickListener = new OnClickListener() {
        @Override
        public final void onClick(View view) {
          NewFeedbackIssueListActivity.this.setPage(NewFeedbackIssueListActivity.this.getPage() + 1);
          Vector latestIssues = ((FeedbackIssueAdapter) NewFeedbackIssueListActivity.this.issueAdapter).getLatestIssues();
          Vector commonIssues = ((FeedbackIssueAdapter) NewFeedbackIssueListActivity.this.issueAdapter).getCommonIssues();
          Vector rows = NewFeedbackIssueListActivity.this.buildIssueItems(latestIssues, commonIssues);
          ((FeedbackIssueAdapter) NewFeedbackIssueListActivity.this.issueAdapter).clearItems();
          ((FeedbackIssueAdapter) NewFeedbackIssueListActivity.this.issueAdapter).notifyDataSetChanged();
          ((FeedbackIssueAdapter) NewFeedbackIssueListActivity.this.issueAdapter).setItems(rows);
          ((FeedbackIssueAdapter) NewFeedbackIssueListActivity.this.issueAdapter).notifyDataSetChanged();
        }
      };
      // Labels for the remaining count: with 45 issues on page 1, 25 remain, which is more than
      // 20, so the label is "Show Next 20 Issues"; on page 2, 5 remain and the label is "Show
      // Final 5 Issues"; exactly 20 remaining gives "Show Final 20 Issues", and 1 gives "Show
      // Final Issue".
      if (commonIssues.size() - this.currentPage * 20 > 20) {
        showNextIssues.label = "Show Next 20 Issues";
        rows.add(showNextIssues);
      } else {
        int number = commonIssues.size() - this.currentPage * 20;
        if (number > 1) {
          showNextIssues.label = "Show Final " + Integer.toString(number)
              + " Issues";
          rows.add(showNextIssues);
        } else {
          showNextIssues.label = "Show Final Issue";
          rows.add(showNextIssues);
        }
      }
    }
    // Report button and empty footer
    FeedbackActionRow newIssue = new FeedbackActionRow("Report a New Issue");
    newIssue.clickListener = new OnClickListener() {
      @Override
      public final void onClick(View view) {
        // onFeedbackLoaded passes this flag to updateList, which then resets the page and filter
        // and clears the flag again.
        NewFeedbackIssueListActivity.this.launchingCreate = true;
        Intent newItem = new Intent(NewFeedbackIssueListActivity.this,
            NewFeedbackCreateActivity.class);
        // The create screen gets the activity's category as its "category" extra and is started
        // with request code 1, the same code used for the details screen.
        newItem.putExtra("category", NewFeedbackIssueListActivity.this.category);
        startActivityForResult(newItem, 1);
      }
    };
    rows.add(newIssue);
    rows.add(new FeedbackHeaderRow(""));

    return rows;
  }

  /**
   * Function called after feedback requests have completed
   * @param issues vector of feedback issues
   * @param error the request error, or null on success
   */
  @Override
  protected final void onFeedbackLoaded(Vector issues, Exception error) {
    // Clearing loadTask marks that no request is running any more.
    this.loadTask = null;
    if (error == null) {
      // New issues are added to feedbackItems, and the common and latest lists are then derived again
      // from the whole set.
      this.feedbackItems.addAll(issues);
      // Sorting runs on the whole accumulated feedbackItems, so issues from earlier loads stay in
      // both lists.
      this.popularItems = sortByPopularity(this.feedbackItems);
      this.latestItems = sortByLatest(this.feedbackItems);
      // Set listview
      ListView listview = (ListView) findViewById(41);
      listview.setAdapter(this.issueAdapter);
      listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public final void onItemClick(AdapterView parent, View view, int position,
            long id) {
          // Check type of row
          if (((FeedbackRow) view.getTag()).getRowType() == FeedbackRowType.FEEDBACK_ITEM) {
            NewFeedbackIssueListActivity.this.launchingCreate = false;
            FeedbackItem item = (FeedbackItem) view.getTag();

            // If the feedback id is not present, then shows it is a button
            // that does not require an action
            if (!item.getFeedbackId().equals("")) {
              Intent itemDetails = new Intent(
                  NewFeedbackIssueListActivity.this,
                  NewFeedbackItemDetailsActivity.class);
              itemDetails.putExtra("feedbackitem", item);
              String feedbackId = item.getFeedbackId();
              JSONObject userInfo = new JSONObject();
              // Looks up the stored vote and flag state for this issue and copies it only when the
              // entry's feedbackId matches. Any JSON or lookup exception is swallowed, leaving
              // userInfo empty, so the details screen then gets "{}".
              if (NewFeedbackIssueListActivity.this.feedbackJson.size() > 0) {
                int index = findFeedbackIndex(feedbackId);
                JSONObject state = (JSONObject) NewFeedbackIssueListActivity.this.feedbackJson.get(index);
                try {
                  if (state.getString("feedbackId").equals(feedbackId)) {
                    userInfo.put("votedUp", state.getInt("votedUp"));
                    userInfo.put("itemFlagged", state.getInt("itemFlagged"));
                  }
                } catch (Exception ex) {
                }
              }
              itemDetails.putExtra("userInfo", userInfo.toString());
              // Remembers the clicked item before the details screen starts, for use after it
              // returns.
              NewFeedbackIssueListActivity.this.selectedItem = item;
              startActivityForResult(itemDetails, 1);
            }
          }
        }
      });
      // Set spinner
      ArrayList items = new ArrayList();
      items.add("Show All Issues");
      items.add("App is Crashing");
      items.add("App is Slow");
      items.add("App Freezes");
      items.add("Other");
      FilterOptionAdapter spinAdapter = new FilterOptionAdapter(this, items);
      this.filterSpinner.setAdapter(spinAdapter);
      this.filterSpinner
          .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public final void onItemSelected(AdapterView parent, View view,
                int pos, long id) {
              // The selected view's tag is the filter key set by FilterOptionAdapter; filter()
              // runs IssueFilter in the background and then delivers the rows to publishResults.
              setFilterType((String) view.getTag());
              String s = "viewTagString = " + getFilterType();
              ((FeedbackIssueAdapter) NewFeedbackIssueListActivity.this.issueAdapter).getFilter().filter(
                  getFilterType());
            }

            @Override
            public final void onNothingSelected(AdapterView parent) {
            }
          });

      // An empty filter type defaults to "all", so the first updateList shows every issue.
      if (this.getFilterType().equals(new String())) {
        this.setFilterType("all");
      }
      updateList(launchingCreate);
    } else {
      // The error branch does not touch the list or spinner; it starts an ExceptionReporter thread
      // and posts the dialog to the UI thread.
      this.lastError = error;

      (new Thread(new ExceptionReporter(this, this.lastError))).start();

      // and inform the user
      runOnUiThread(new Runnable() {
        @Override
        public final void run() {
          AlertDialog.Builder builder = new AlertDialog.Builder(NewFeedbackIssueListActivity.this);
          // Request and IO failures get a message about connectivity; any other exception gets a
          // generic one.
          if (NewFeedbackIssueListActivity.this.lastError instanceof FeedbackRequestException
              || NewFeedbackIssueListActivity.this.lastError instanceof IOException) {
            builder.setMessage("Request for feedback failed.  Please make sure your device is connected to the Internet, and try again later.");
          } else {
            builder.setMessage("Error requesting feedback!  Please try again later.");
          }

          builder.setNeutralButton("OK",
              new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int id) {
                  // Choosing OK closes the dialog, sets RESULT_CANCELED and finishes the activity.
                  dialog.cancel();
                  NewFeedbackIssueListActivity.this.setResult(RESULT_CANCELED);
                  NewFeedbackIssueListActivity.this.finish();
                }
              });
          NewFeedbackIssueListActivity.this.dialog = builder.create();
          NewFeedbackIssueListActivity.this.dialog.show();

          NewFeedbackIssueListActivity.this.lastError = null;
        }
      });
    }
  }

  @Override
  protected final void updateList(boolean clearFilter) {
    // The adapter's vectors are first reset to full copies of both lists, so the rows built next,
    // and any filter run after them, start from every issue.
    Vector rows = new Vector();
    ((FeedbackIssueAdapter) this.issueAdapter).setLatestIssues(this.latestItems);
    ((FeedbackIssueAdapter) this.issueAdapter).setCommonIssues(this.popularItems);
    // Either refresh back to beginning.
    if (clearFilter) {
      // Clearing goes back to page 1 with the "all" filter and the first spinner option, then
      // rebuilds from the full lists.
      this.currentPage = 1;
      this.setFilterType("all");
      this.filterSpinner.setSelection(0);
      rows = buildIssueItems(this.latestItems, this.popularItems);
      ((FeedbackIssueAdapter) this.issueAdapter).clearItems();
      ((FeedbackIssueAdapter) this.issueAdapter).notifyDataSetChanged();
      ((FeedbackIssueAdapter) this.issueAdapter).setItems(rows);
      ((FeedbackIssueAdapter) this.issueAdapter).notifyDataSetChanged();
      this.launchingCreate = false;
    } else {// Or preserve where the user was.
      // The page is kept, though buildIssueItems lowers it if the lists have shrunk. Rows are
      // first built unfiltered; then the saved filter runs again and its publishResults replaces
      // these rows.
      rows = buildIssueItems(this.latestItems, this.popularItems);
      ((FeedbackIssueAdapter) this.issueAdapter).clearItems();
      ((FeedbackIssueAdapter) this.issueAdapter).notifyDataSetChanged();
      ((FeedbackIssueAdapter) this.issueAdapter).setItems(rows);
      ((FeedbackIssueAdapter) this.issueAdapter).notifyDataSetChanged();
      // Set filter spinner
      if (this.getFilterType().equals("all")) {
        // These spinner positions must match the order of the items list built in onFeedbackLoaded.
        // Any unknown filter type maps to "Other".
        this.filterSpinner.setSelection(0);
      } else if (this.getFilterType().equals("crashes")) {
        this.filterSpinner.setSelection(1);
      } else if (this.getFilterType().equals("slow")) {
        this.filterSpinner.setSelection(2);
      } else if (this.getFilterType().equals("freezing")) {
        this.filterSpinner.setSelection(3);
      } else {
        this.filterSpinner.setSelection(4);
      }
      ((FeedbackIssueAdapter) this.issueAdapter).getFilter().filter(
          this.getFilterType());
    }
  }

  /****
   * OVERRIDE FUNCTIONS ***
   */

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    // Defers entirely to the base class, which handles results from both the details and create
    // screens (request code 1).
    super.onActivityResult(requestCode, resultCode, intent);
  }

  /** Called when the activity is first created. */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The adapter copies popularItems and latestItems when it is constructed, so both must already
    // be non-null at this point.
    this.issueAdapter = new FeedbackIssueAdapter(this, this, new Vector());
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The back key sets RESULT_OK before the base class handles it, so the caller sees a normal
    // exit.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      NewFeedbackIssueListActivity.this.setResult(RESULT_OK);
    }

    return super.onKeyDown(keyCode, event);

  }
};
