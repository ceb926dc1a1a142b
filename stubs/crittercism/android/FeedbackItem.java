// Stand-in for the Crittercism SDK's feedback item (an issue, idea or question of the forum), which is
// also a row of the forum lists. It keeps the item's JSON as the forum server sends and takes it.
package crittercism.android;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackItem implements FeedbackRow, Parcelable {
  private final JSONObject json;

  /** An empty item: the list shows it as the placeholder of an empty section. */
  public FeedbackItem() {
    this(new JSONObject());
  }

  public FeedbackItem(String title, String category) {
    this(new JSONObject());
    put("title", title);
    put("category", category);
  }

  private FeedbackItem(JSONObject json) {
    this.json = json;
  }

  /** @return the item, or null when the JSON is no item of the server (no id or title). */
  public static FeedbackItem fromJson(JSONObject json) {
    return json != null && json.has("id") && json.has("title") ? new FeedbackItem(json) : null;
  }

  public JSONObject toJson() {
    return json;
  }

  private void put(String key, Object value) {
    try {
      json.put(key, value);
    } catch (JSONException e) {
      throw new IllegalArgumentException(e);
    }
  }

  public void setDescription(String description) {
    put("description", description);
  }

  public void setStatus(String status) {
    put("status", status);
  }

  public void setSubCategory(String subCategory) {
    put("sub_category", subCategory);
  }

  /** The issue type (crashes, slow, freezing, other), or "" when the item has none. */
  public String getSubCategory() {
    return json.optString("sub_category");
  }

  /** The server's id, or "" for an item the server has not made. */
  public String getFeedbackId() {
    return json.optString("id");
  }

  public String getTitle() {
    return json.optString("title");
  }

  public String getThreadPath() {
    return json.optString("thread_path");
  }

  public String getSearchableText() {
    return getTitle() + "\n" + json.optString("description");
  }

  int getVotes() {
    return json.optInt("votes");
  }

  long getCreated() {
    return json.optLong("created");
  }

  public FeedbackRowType getRowType() {
    return FeedbackRowType.FEEDBACK_ITEM;
  }

  public int describeContents() {
    return 0;
  }

  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(json.toString());
  }

  public static final Parcelable.Creator<FeedbackItem> CREATOR = new Parcelable.Creator<FeedbackItem>() {
    public FeedbackItem createFromParcel(Parcel source) {
      try {
        return new FeedbackItem(new JSONObject(source.readString()));
      } catch (JSONException e) {
        return new FeedbackItem();
      }
    }

    public FeedbackItem[] newArray(int size) {
      return new FeedbackItem[size];
    }
  };
}
