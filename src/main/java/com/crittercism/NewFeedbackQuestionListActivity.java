/*
 * Screen that lists feedback items, either questions or ideas depending on category, with a search
 * field above a paged list. onFeedbackLoaded sorts the loaded items into popular and latest
 * vectors, attaches the adapter and the list and search listeners, and calls updateList.
 * updateList pushes those vectors into the adapter and sets the search text, which starts
 * filtering. buildItems turns a latest and a popular vector into display rows: up to two latest
 * items on page 1, a 20-item slice of popular items, a caption, back/next actions and a create
 * action. currentPage is shared state: the pagination clicks change it, and buildItems clamps it.
 */
package com.crittercism;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crittercism.app.Crittercism;

import crittercism.android.BaseFeedbackActivity;
import crittercism.android.BaseFeedbackAdapter;
import crittercism.android.FeedbackActionRow;
import crittercism.android.FeedbackHeaderRow;
import crittercism.android.FeedbackRequestException;
import crittercism.android.FeedbackRow;
import crittercism.android.FeedbackRowType;
import crittercism.android.RoundRectDrawable;
import crittercism.android.FeedbackItem;

import java.io.IOException;
import java.util.Vector;

import org.json.JSONObject;

public class NewFeedbackQuestionListActivity extends BaseFeedbackActivity {

    @Override
    protected final View createLayout() {

        // The root bar holds a nested layout centered inside it, and the search field sits in that
        // nested layout.
        RelativeLayout rl = new RelativeLayout(this);

        rl.setId(1);

        // The height of this is hard-coded
        rl.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                Crittercism.getInstance().scaleToPixels(70)));

        RelativeLayout rl_nested = new RelativeLayout(this);
        rl_nested.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // The centering rule is added to the nested layout's own params and then set again, so it
        // centers within the 70-unit bar.
        RelativeLayout.LayoutParams nested_lp = (RelativeLayout.LayoutParams) rl_nested.getLayoutParams();
        nested_lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        rl_nested.setLayoutParams(nested_lp);

        searchField = new SearchEditText(this);
        ViewGroup.LayoutParams lp;
        // The field width is the screen width minus a margin of Crittercism.getInstance().scaleToPixels(30), so it never
        // reaches the screen edges.
        lp = new ViewGroup.LayoutParams(
                                this.getResources().getDisplayMetrics().widthPixels - Crittercism.getInstance().scaleToPixels(30),
                                ViewGroup.LayoutParams.WRAP_CONTENT);

        searchField.setLayoutParams(lp);

        float radius = Crittercism.getInstance().scaleToPixels(5);
        // A RoundRectShape takes eight values, an x and y radius for each of the four corners.
        // Passing a null inset draws a solid rounded rectangle.
        float[] outerRadii = {radius, radius, radius, radius, radius, radius, radius, radius};

        RoundRectDrawable rerd = new RoundRectDrawable(new RoundRectShape(outerRadii, null, null));

        rerd.getPaint().setColor(0xFFFFFFFF);
        rerd.getShaderPaint().setShader(new LinearGradient(0, 0, searchField.getWidth(), 50, new int[] {0xFF0099CC, 0xFF0099CC}, new float[]{0, 0.8f}, Shader.TileMode.REPEAT));
        searchField.setBackgroundDrawable(rerd);

        searchField.setHint("Search");
        // The field stays hidden until FeedbackFilter.publishResults makes it visible after the
        // first results.
        searchField.setVisibility(View.INVISIBLE);
        rl_nested.addView(searchField);

        rl.addView(rl_nested);
        return rl;

    }

    /**
     * Builds the row vector that the adapter displays. It reads currentPage and may change it. For
     * 45 popular items on page 3, it shows popular items 40 to 44, the caption "Viewing 41-45 of
     * 45", a back action and no next action.
     */
    protected final Vector buildItems(Vector latest, Vector popular) {

        Vector items = new Vector();

        // Latest - "questions" or "latest ideas" depending on the feedback category
        // configured for this instance of the screen
        if (currentPage == 1) {

            items.add(new FeedbackHeaderRow(category.equals("question") ? "Latest Questions" : "Latest Ideas"));

            // Latest items appear only on page 1. An empty vector gets a placeholder row, so the
            // header never stands alone.
            if (latest.size() > 0) {
                // add up to two latest items
                for (int i = 0; i < Math.min(latest.size(), 2); i++) {
                    items.add(latest.get(i));
                }
            } else {
                // An empty FeedbackItem is the placeholder row when a section has no
                // items.
                items.add(new FeedbackItem());
            }

        }

        // Paginated data
        // first, check if we're on a non-existent page
        if (((currentPage-1) * 20) >= popular.size() ) {
            // A page past the end moves to the last page. For example, page 4 with 45 items gives
            // 60 >= 45, so the page becomes ceil(2.25) = 3. With no popular items, 0 >= 0 holds
            // and the page resets to 1.
            if (popular.size() > 0) {
                currentPage = (int) Math.ceil(popular.size() / 20.0);
            } else {
                currentPage = 1;
            }
        }

        items.add(new FeedbackHeaderRow(category.equals("question") ? "Frequently Asked Questions" : "Most Popular Ideas"));

        if (popular.size() > 0) {

            // Each page is a 20-item slice: page 2 of 45 items covers indices 20 to 39.
            for (int i = ((currentPage-1) * 20); i < Math.min(popular.size(), currentPage * 20); i++) {
                items.add(popular.get(i));
            }

        } else {
             items.add(new FeedbackItem());
        }

        String helper = new String();

        if (popular.isEmpty())
            { helper = "Viewing 0"; }
        else
            { helper = "Viewing " + Integer.toString(((currentPage-1) * 20)+1) + "-" + Integer.toString(Math.min(popular.size(), (currentPage * 20))) + " of " + Integer.toString(popular.size());}


        // Only exactly one item takes the singular noun, so an empty list reads "Viewing 0
        // questions."
        if (popular.size() != 1)
        {
            helper = helper + (category.equals("question") ? " questions." : " ideas.");
        } else {
            helper = helper + (category.equals("question") ? " question." : " idea.");
        }

        items.add(new FeedbackHeaderRow(helper));

        // Cases for the Back button

        if (currentPage > 1) {

            FeedbackActionRow back = new FeedbackActionRow(category.equals("question") ? "Show Previous 20 Questions" : "Show Previous 20 Ideas");

            // The back action rebuilds from the adapter's vectors, which hold the current search
            // result, so paging works within a filtered list too.
            back.clickListener = new View.OnClickListener() {

                public final void onClick(View v) {

                    setPage(getPage()-1);

                    Vector g_latest = ((FeedbackListAdapter) adapter).getLatestItems();
                    Vector g_popular = ((FeedbackListAdapter) adapter).getPopularItems();

                    Vector paginatedItems = buildItems(g_latest, g_popular);

                    ((FeedbackListAdapter) adapter).clearItems();
                    ((FeedbackListAdapter) adapter).notifyDataSetChanged();


                    ((FeedbackListAdapter) adapter).setItems(paginatedItems);
                    ((FeedbackListAdapter) adapter).notifyDataSetChanged();

                }
            };

            items.add(back);

        }

        // Cases for Next button
        // note that these rely on asymmetrical data input with the LHS containing
        // latest items and the RHS popular items.

        if (currentPage * 20 < popular.size()) {

            FeedbackActionRow next = new FeedbackActionRow();

            next.clickListener = new View.OnClickListener() {

                public final void onClick(View v) {
                    setPage(getPage()+1);

                    Vector g_latest = ((FeedbackListAdapter) adapter).getLatestItems();
                    Vector g_popular = ((FeedbackListAdapter) adapter).getPopularItems();

                    Vector paginatedItemsSecond = buildItems(g_latest, g_popular);

                    ((FeedbackListAdapter) adapter).clearItems();
                    ((FeedbackListAdapter) adapter).notifyDataSetChanged();

                    ((FeedbackListAdapter) adapter).setItems(paginatedItemsSecond);
                    ((FeedbackListAdapter) adapter).notifyDataSetChanged();

                }
            };

            // If more than 20 items remain after this page, the label offers the next 20;
            // otherwise it shows the count left. With 45 items, page 1 leaves 25 ("Show Next 20"),
            // and page 2 leaves 5 ("Show Final 5 ..."). Exactly 1 left uses the singular label.
            if (popular.size()-(currentPage*20) > 20 ) {

                next.label = category.equals("question") ? "Show Next 20 Questions"  : "Show Next 20 Ideas";
                items.add(next);

            } else {

                int piecesLeft = popular.size()-(currentPage*20);

                if ( piecesLeft > 1 ) {

                    next.label = "Show Final " + Integer.toString(piecesLeft) + (category.equals("question") ? " Questions" : " Ideas");
                    items.add(next);

                } else {

                    next.label = category.equals("question") ? "Show Final Question" : "Show Final Idea";
                    items.add(next);

                }

            }
        }

        // Add a "Ask a New Question" or "Pitch a New Idea" button, depending on the configured category
        FeedbackActionRow last = new FeedbackActionRow(category.equals("question") ? "Ask a New Question" : "Pitch a New Idea");

        last.clickListener = new View.OnClickListener() {

            public final void onClick(View v) {

                // The flag is set so that the next refresh through onFeedbackLoaded passes it to
                // updateList. That resets the search text and the page.
                launchingCreate = true;

                Intent i = new Intent(NewFeedbackQuestionListActivity.this, NewFeedbackCreateActivity.class);
                i.putExtra("category", category);
                startActivityForResult(i, 1);

            }

        };

        items.add(last);

        // Empty trailing row
        items.add(new FeedbackHeaderRow(""));
        return items;

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // The base class saves its state first. The input type is then added under a key per
        // category, which onCreate reads back.
        super.onSaveInstanceState(outState);

        // describe each bundle item being saved

        for (String key: outState.keySet()) {

            if ( outState.get(key) instanceof java.lang.String )
            {
                String s = "outstate[" + key + "]: " + outState.getString(key);
            } else if ( outState.get(key) instanceof java.lang.Boolean ) {

                String s = "outstate[" + key + "]: " + (outState.getBoolean(key) ? "true" : "false");
            } else if ( outState.get(key) instanceof java.lang.Integer ) {
                String s = "outstate[" + key + "]: " + Integer.toString(outState.getInt(key));
            }

        }

        outState.putInt("com.crittercism.prefs.editText_" + category, searchField.getInputType());

    }

    @Override
    protected final void onFeedbackLoaded(Vector feedbackVector, Exception e) {

        String s = "feedbackVector size = " + Integer.toString(feedbackVector.size());
        // The load task is cleared whether the load succeeded or failed.
        loadTask = null;

        if (e==null) {

                // Loaded items are appended to feedbackItems. Both sorted vectors are then built
                // from the whole accumulated list.
                feedbackItems.addAll(feedbackVector);
                popularItems = sortByPopularity(feedbackItems);
                latestItems = sortByLatest(feedbackItems);
                s = "feedbackItemsByPopularity size = " + Integer.toString(popularItems.size());
                s = "feedbackItemsByLatest size = " + Integer.toString(latestItems.size());
                // The list view with id 41 receives the adapter only after a successful load.
                ListView lv = (ListView) findViewById(41);
                lv.setAdapter(adapter);

                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    public final void onItemClick(AdapterView parent, View v, int position, long id) {

                        // Only rows of type FEEDBACK_ITEM open the details screen. Items with an
                        // empty feedback id are skipped below.
                        if (((FeedbackRow) v.getTag()).getRowType() == FeedbackRowType.FEEDBACK_ITEM) {

                            launchingCreate = false;
                            FeedbackItem feedbackItem = (FeedbackItem) v.getTag();

                            if(!feedbackItem.getFeedbackId().equals("")) {

                                Intent i = new Intent(NewFeedbackQuestionListActivity.this, NewFeedbackItemDetailsActivity.class);
                                i.putExtra("feedbackitem", feedbackItem);

                                String optionalFeedbackId = feedbackItem.getFeedbackId();

                                JSONObject userInfoJSON = new JSONObject();

                                int index = findFeedbackIndex(optionalFeedbackId);

                                // The index from findFeedbackIndex is used only when JSON entries
                                // exist. The id is checked again before votedUp and itemFlagged
                                // are copied. Any exception leaves userInfoJSON empty.
                                if (feedbackJson.size() > 0)
                                {

                                    JSONObject jsonItem = (JSONObject) feedbackJson.get(index);

                                    try {

                                        if ((jsonItem.getString("feedbackId").equals(optionalFeedbackId)))
                                        {
                                            userInfoJSON.put("votedUp",     jsonItem.getInt("votedUp"));
                                            userInfoJSON.put("itemFlagged", jsonItem.getInt("itemFlagged"));
                                        }

                                    } catch (Exception e) { }

                                }
                                // The extra is always added; it is "{}" when no matching entry was
                                // found.
                                i.putExtra("userInfo", userInfoJSON.toString());

                                selectedItem = feedbackItem;

                                startActivityForResult(i, 1);

                            }
                        }

                    }

                });

                searchField.addTextChangedListener(new TextWatcher() {

                    public final void afterTextChanged(Editable s) { }

                    public final void beforeTextChanged(CharSequence s, int start,
                                                        int count, int after) {

                        String o = "EditText: beforeTextChanged char sequence: " + s.toString();
                    }

                    public final void onTextChanged(CharSequence s, int start, int before, int count) {

                        String o = "EditText: onTextChanged char sequence: " + s.toString();
                        // The search text is stored before filtering, so a later updateList or
                        // updateIndex reads the same text. The filter runs asynchronously, and
                        // publishResults replaces the rows.
                        setSearchText(s.toString());
                        ((FeedbackListAdapter) adapter).getFilter().filter(s);

                    }

                });

                searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                    public final boolean onEditorAction(TextView v, int actionId,
                            KeyEvent event) {

                        String o = "keyCode= " + Integer.toString(actionId);

                        if (event != null) {
                            o = "event = " + Integer.toString(event.getAction());
                        }

                        // Done switches the field to TYPE_NULL so it no longer takes text.
                        // Returning false lets the default Done handling continue.
                        if (actionId == EditorInfo.IME_ACTION_DONE)
                        {
                            searchField.setInputType(InputType.TYPE_NULL);
                        }

                        return false;

                    }

                });

                String o = "this.constraint = " + getSearchText();

                searchField.setOnTouchListener(new View.OnTouchListener(){
                    public boolean onTouch(View v, MotionEvent event) {

                        // A touch turns text input back on, and the event is forwarded by hand.
                        // Returning true stops the event from being handled a second time.
                        searchField.setInputType(InputType.TYPE_CLASS_TEXT);
                        searchField.onTouchEvent(event);

                        return true;

                    }
                });

                // Single-line mode with the Done action is what makes the keyboard send
                // IME_ACTION_DONE to the listener above.
                searchField.setSingleLine(true);
                searchField.setImeOptions(EditorInfo.IME_ACTION_DONE);

                // Refresh the list; after returning from creating an item the search and page are reset.

                updateList(launchingCreate);

            } else {

                // The error is kept in a field because the Runnable below reads it later on the UI
                // thread.
                lastError = e;

                // The error is passed to ExceptionReporter on a background thread, while the dialog is
                // shown on the UI thread.
                Thread t = new Thread(new ExceptionReporter(this, e));

                t.start();

                runOnUiThread(new Runnable() {

                        public final void run() {

                            AlertDialog.Builder builder = new AlertDialog.Builder(NewFeedbackQuestionListActivity.this);

                            // Feedback request and I/O errors get the connectivity message; any
                            // other exception gets the generic one.
                            if ((lastError instanceof FeedbackRequestException) || (lastError instanceof IOException)) {
                                builder.setMessage("Request for feedback failed.  Please make sure your device is connected to the Internet, and try again later.");
                            } else {
                                builder.setMessage("Error requesting feedback!  Please try again later.");
                            }

                            builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {

                                public final void onClick(DialogInterface dialog, int id) {

                                    dialog.cancel();
                                    // Dismissing the error closes this screen with
                                    // RESULT_CANCELED.
                                    setResult(RESULT_CANCELED);
                                    finish();

                                }

                            });

                            dialog = builder.create();
                            dialog.show();

                        }

                });

            }

    }

    @Override
    protected final void updateList(boolean createOnReturn) {

        // After creating an item, the search text becomes empty and the page returns to 1. The
        // flag is cleared so later refreshes keep the user's place.
        if (createOnReturn) {

            setSearchText("");

            // If the user is adding a feedback item, returning to the latest initial state is expected.

            currentPage = 1;
            launchingCreate = false;

        }

        ((FeedbackListAdapter) adapter).setLatestItems(latestItems);
        ((FeedbackListAdapter) adapter).setPopularItems(popularItems);

        ((FeedbackListAdapter) adapter).updateIndex();

        // setText notifies the TextWatcher, so this also runs the filter with the stored text. An
        // empty text matches every item.
        searchField.setText(getSearchText());

    }

    /**
     * Declared as BaseFeedbackAdapter but always created as a FeedbackListAdapter in onCreate,
     * which is why it is cast at each use.
     */
    BaseFeedbackAdapter adapter = null;
    EditText searchField = null;

    Exception lastError = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The adapter's constructor reads this activity's latestItems and popularItems, so both
        // must be non-null by this point.
        adapter = new FeedbackListAdapter(this, this, new Vector());

        if (savedInstanceState != null) {

            // The saved input type is restored under the same category key that
            // onSaveInstanceState writes. Without a saved value it defaults to TYPE_NULL, so text
            // input starts off.
            int v = savedInstanceState.getInt("com.crittercism.prefs.editText_" + category, InputType.TYPE_NULL);

            savedInstanceState.clear();

            // searchField is used here, so createLayout must already have created it.
            searchField.setInputType(v);

        } else {

            searchField.setInputType(InputType.TYPE_NULL);

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        String o = "keyCode = " + Integer.toString(keyCode);
        o = "event = " + Integer.toString(event.getAction());

        // On back, the result is set to RESULT_OK before the default key handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            setResult(RESULT_OK);

        }

        return super.onKeyDown(keyCode, event);

    }

}
