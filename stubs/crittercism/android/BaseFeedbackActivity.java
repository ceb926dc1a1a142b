// Stand-in for the Crittercism SDK's base of the forum list screens: it builds the screen around the
// subclass's header (a list with id 41, hidden until filled, and a progress bar with id 48), loads the
// category's items from the forum server, and takes the item the details and create screens send back.
package crittercism.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.crittercism.app.Crittercism;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public abstract class BaseFeedbackActivity extends Activity {
  /** bug, idea or question: the extra feedbackCategory. */
  protected String category;
  protected int currentPage = 1;
  /** Set while the create screen is open: the next list update goes back to page 1, unfiltered. */
  protected boolean launchingCreate = false;
  protected AsyncTask loadTask = null;
  protected FeedbackItem selectedItem = null;
  protected AlertDialog dialog = null;
  protected Vector feedbackItems = new Vector();
  public Vector popularItems = new Vector();
  public Vector latestItems = new Vector();
  /** One JSONObject {feedbackId, votedUp, itemFlagged} per loaded item: this user's vote and flag. */
  protected Vector feedbackJson = new Vector();
  private String filterType = "";
  private String searchText = "";

  protected abstract View createLayout();

  /** Called on the UI thread with the items loaded (or sent back by a child screen), or the error. */
  protected abstract void onFeedbackLoaded(Vector items, Exception error);

  protected abstract void updateList(boolean reset);

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    category = getIntent().getStringExtra("feedbackCategory");
    RelativeLayout root = new RelativeLayout(this);
    root.setBackgroundColor(Color.WHITE);
    root.addView(createLayout());
    ListView list = new ListView(this);
    list.setId(41);
    list.setVisibility(View.INVISIBLE);
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    params.addRule(RelativeLayout.BELOW, 1);
    root.addView(list, params);
    ProgressBar progress = new ProgressBar(this);
    progress.setId(48);
    params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    params.addRule(RelativeLayout.CENTER_IN_PARENT);
    root.addView(progress, params);
    setContentView(root);
    loadTask = new LoadTask().execute();
  }

  /** Loads the category's items of this app from the forum server. */
  private final class LoadTask extends AsyncTask {
    private Exception error = null;

    protected Object doInBackground(Object[] params) {
      Vector items = new Vector();
      try {
        JSONObject request = new JSONObject();
        request.put("requestUrl", ApiEndpoints.listUrl);
        request.put("requestData", new JSONObject().put("category", category));
        JSONObject response = Crittercism.getInstance().sendRequest(request);
        if (response.optInt("success") != 1) {
          throw new FeedbackRequestException("The forum did not send the list of " + category);
        }
        JSONArray array = response.getJSONArray("feedback");
        for (int i = 0; i < array.length(); i++) {
          items.add(FeedbackItem.fromJson(array.getJSONObject(i)));
        }
      } catch (Exception e) {
        error = e;
      }
      return items;
    }

    protected void onPostExecute(Object items) {
      loaded((Vector) items, error);
    }
  }

  private void loaded(Vector items, Exception error) {
    for (Object item : items) {
      JSONObject json = ((FeedbackItem) item).toJson();
      int index = findFeedbackIndex(json.optString("id"));
      if (index >= 0) {
        feedbackJson.remove(index);
      }
      try {
        feedbackJson.add(new JSONObject().put("feedbackId", json.optString("id"))
            .put("votedUp", json.optInt("voted_up")).put("itemFlagged", json.optInt("flagged")));
      } catch (JSONException e) {
      }
    }
    onFeedbackLoaded(items, error);
  }

  /**
   * A child that failed on the network ("Back to App") closes the forum too. An item a child sends
   * back (a new one, or one fetched again after a visit) replaces the loaded one with the same id.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (data == null) {
      return;
    }
    if (data.getBooleanExtra("internetFail", false)) {
      setResult(RESULT_CANCELED);
      finish();
      return;
    }
    try {
      JSONObject changes = new JSONObject(data.getStringExtra("userChanges"));
      FeedbackItem item = FeedbackItem.fromJson(changes.optJSONObject("feedback"));
      if (item != null) {
        for (int i = feedbackItems.size() - 1; i >= 0; i--) {
          if (((FeedbackItem) feedbackItems.get(i)).getFeedbackId().equals(item.getFeedbackId())) {
            feedbackItems.remove(i);
          }
        }
        loaded(new Vector(Collections.singleton(item)), null);
      }
    } catch (Exception e) {
    }
  }

  protected int findFeedbackIndex(String feedbackId) {
    for (int i = 0; i < feedbackJson.size(); i++) {
      if (((JSONObject) feedbackJson.get(i)).optString("feedbackId").equals(feedbackId)) {
        return i;
      }
    }
    return -1;
  }

  /** @return the items, most votes first. */
  protected Vector sortByPopularity(Vector items) {
    Vector sorted = new Vector(items);
    Collections.sort(sorted, new Comparator() {
      public int compare(Object a, Object b) {
        return ((FeedbackItem) b).getVotes() - ((FeedbackItem) a).getVotes();
      }
    });
    return sorted;
  }

  /** @return the items, newest first. */
  protected Vector sortByLatest(Vector items) {
    Vector sorted = new Vector(items);
    Collections.sort(sorted, new Comparator() {
      public int compare(Object a, Object b) {
        return Long.compare(((FeedbackItem) b).getCreated(), ((FeedbackItem) a).getCreated());
      }
    });
    return sorted;
  }

  public void setPage(int page) {
    currentPage = page;
  }

  public int getPage() {
    return currentPage;
  }

  public void setFilterType(String filterType) {
    this.filterType = filterType;
  }

  public String getFilterType() {
    return filterType;
  }

  public void setSearchText(String searchText) {
    this.searchText = searchText;
  }

  public String getSearchText() {
    return searchText;
  }
}
