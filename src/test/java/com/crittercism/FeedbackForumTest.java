/*
 * Robolectric tests that drive the Crittercism feedback forum activities end to end against a
 * local HTTP forum server, started in the static block on the port of the configured base URL.
 * Each test gets a fresh app id so that items and reports from other tests do not mix, and
 * AsyncTasks run inline on the calling thread unless a test sets another executor. Helpers post
 * feedback through Crittercism.sendRequest, fetch pages over plain HTTP, read list rows from the
 * adapters and pump the main looper. Each test starts an activity, waits for its list or page,
 * acts on it, and checks the started intents, alerts and activity results.
 */
package com.crittercism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.crittercism.app.Crittercism;
import com.crittercism.server.ForumServer;

import crittercism.android.ApiEndpoints;
import crittercism.android.ServerSettings;
import crittercism.android.FeedbackItem;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The forum screens against the forum server stand-in (one per test run, at crittercism.baseUrl). */
@RunWith(RobolectricTestRunner.class)
public class FeedbackForumTest {
  static {
    // Starts the server only if no earlier initialisation in this JVM has already recorded it in
    // this property.
    if (System.getProperty("forum.server") == null) {
      try {
        // The port comes from the base URL the library is configured with, so its requests reach
        // this server; start's return value is kept as the property.
        System.setProperty("forum.server", ForumServer.start(URI.create(ServerSettings.getBaseUrl()).getPort()));
      } catch (Exception e) {
        // A failed start aborts class initialisation, so every test in the class errors instead of
        // running with no server.
        throw new IllegalStateException(e);
      }
    }
  }

  /**
   * Expected URLs are built from the same base URL the activities use.
   */
  private final String base = ServerSettings.getBaseUrl();
  private String appId;

  @After
  public void tearDown() {
    // Cleared so the spinner selection mode set in setUp does not carry over to other test classes
    // in the same JVM.
    System.clearProperty("robolectric.useRealSpinnerSelection");
  }

  @Before
  public void setUp() {
    System.setProperty("robolectric.useRealSpinnerSelection", "true");
    // Runs every AsyncTask synchronously on the calling thread, so a task's work happens as soon
    // as it is executed; tests that need other timing override this again.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    // nanoTime gives each test its own app id, so the server keeps this test's items and reports
    // apart from the others.
    appId = "app" + System.nanoTime();
    // send() goes through Crittercism.getInstance(), which relies on this init.
    Crittercism.init(RuntimeEnvironment.getApplication(), appId);
  }

  /**
   * Posts a new item to the feedback endpoint and rebuilds it from the reply's feedback object, so
   * the result carries the id the server assigned, which votes and the details screen need.
   */
  private FeedbackItem create(String category, String title, String subCategory) throws Exception {
    FeedbackItem item = new FeedbackItem(title, category);
    item.setSubCategory(subCategory);
    return FeedbackItem.fromJson(send(ApiEndpoints.feedbackUrl, item.toJson()).getJSONObject("feedback"));
  }

  private static JSONObject send(String url, JSONObject data) throws Exception {
    // Wraps the URL and payload in the requestUrl/requestData envelope that sendRequest takes and
    // returns its parsed JSON reply.
    return Crittercism.getInstance().sendRequest(new JSONObject().put("requestUrl", url).put("requestData", data));
  }

  private static String get(String url) throws Exception {
    // Reads the page directly over HTTP, outside the WebView, so the test can inspect the HTML the
    // screens load.
    try (InputStream in = new URL(url).openStream()) {
      return new String(in.readAllBytes(), "UTF-8");
    }
  }

  private static List<String> links(String html) {
    List<String> links = new ArrayList<>();
    // Only hrefs with no '#' match: the value must run straight to the closing quote, so a link
    // with a fragment is skipped whole; links come out in page order.
    for (Matcher m = Pattern.compile("href=\"([^\"#]+)\"").matcher(html); m.find(); ) {
      links.add(m.group(1));
    }
    return links;
  }

  private static void idle() {
    // Runs every task now due on the paused main looper, delivering posted results such as
    // AsyncTask completions and dialog shows.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Runs the main looper until done (list filters and error reports run on threads of their own). */
  private static void await(BooleanSupplier done) throws InterruptedException {
    // Polls for up to 500 rounds of 10 ms, about five seconds plus looper work, idling the main
    // looper each round; a condition still false after that fails the test.
    for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
      idle();
      Thread.sleep(10);
    }
    assertTrue(done.getAsBoolean());
  }

  /** @return each row's first line */
  private static List<String> rows(BaseAdapter adapter) {
    List<String> rows = new ArrayList<>();
    for (int i = 0; i < adapter.getCount(); i++) {
      // Each row renders as one TextView; only the text before the first newline is kept, so rows
      // are compared by their first line alone.
      rows.add(((TextView) adapter.getView(i, null, null)).getText().toString().split("\n")[0]);
    }
    return rows;
  }

  private static void click(BaseAdapter adapter, String row) {
    // indexOf picks the first row with that title, and a fresh view for that position is clicked.
    adapter.getView(rows(adapter).indexOf(row), null, null).performClick();
  }

  private static String alert() {
    return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
  }

  private static void pressAlertButton() {
    // The error dialogs here use the neutral button; the click runs its handler and idle delivers
    // what it posts.
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
    idle();
  }

  private static WebView webView(Activity activity) {
    // The WebView is expected as the first child of the content frame; the cast fails for a screen
    // laid out otherwise.
    return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
  }

  private static <T extends Activity> T start(Class<T> screen, String key, String value) {
    // setup() takes the activity through create, start, resume and visible, so anything it begins
    // on start has been kicked off by return.
    return Robolectric.buildActivity(screen, new Intent().putExtra(key, value)).setup().get();
  }

  @Test
  public void springboardLinksOpenTheListsRateAndAbout() throws Exception {
    NewFeedbackSpringboardActivity springboard = Robolectric.buildActivity(NewFeedbackSpringboardActivity.class).setup().get();
    WebView webView = webView(springboard);
    // The springboard page is requested with this test's app id and the android platform
    // parameter.
    assertEquals(base + "/mobile/springboard/" + appId + "?platform=android", shadowOf(webView).getLastLoadedUrl());
    WebViewClient client = shadowOf(webView).getWebViewClient();
    List<String> opened = new ArrayList<>();
    List<Intent> intents = new ArrayList<>();
    // Every link on the served page is handed to the client as if tapped; each must be
    // intercepted, and each either starts an activity or, when none is started, shows an alert
    // whose text is recorded instead.
    for (String link : links(get(shadowOf(webView).getLastLoadedUrl()))) {
      assertTrue(client.shouldOverrideUrlLoading(webView, link));
      Intent started = shadowOf(springboard).getNextStartedActivity();
      intents.add(started);
      // substring(16) drops the 16-character "com.crittercism." prefix, leaving the simple class
      // name; the second part is the feedbackCategory extra when present, otherwise the about-us
      // flag.
      opened.add(started == null ? alert() : started.getComponent().getClassName().substring(16) + " "
          + (started.hasExtra("feedbackCategory") ? started.getStringExtra("feedbackCategory") : started.getBooleanExtra("com.crittercism.about_us", false)));
    }
    // Five links in page order: the issue list for bugs, the question list for ideas and for
    // questions, an alert for the link that started nothing, and the about screen with the
    // about-us flag set.
    assertEquals(List.of("NewFeedbackIssueListActivity bug", "NewFeedbackQuestionListActivity idea",
        "NewFeedbackQuestionListActivity question",
        "Oops!  This feature is not available for this app.  Feel free to share your thoughts on the Android Market!",
        "NotificationActivity true"), opened);

    // With an activity registered for the market details URI, the love link must start a VIEW
    // intent for exactly that URI.
    Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.rs.autokiller"));
    ResolveInfo info = new ResolveInfo();
    info.activityInfo = new ActivityInfo();
    info.activityInfo.packageName = "com.android.vending";
    info.activityInfo.name = "Store";
    shadowOf(springboard.getPackageManager()).addResolveInfoForIntent(store, info);
    client.shouldOverrideUrlLoading(webView, base + "/mobile/love/" + appId);
    assertEquals(store.getData(), shadowOf(springboard).getNextStartedActivity().getData());

    // A cancelled result from the first child screen, the bug list, makes the springboard finish
    // too.
    shadowOf(springboard).receiveResult(intents.get(0), Activity.RESULT_CANCELED, null);
    assertTrue(springboard.isFinishing());
  }

  @Test
  public void issueListPagesFiltersByTypeAndOpensAnIssue() throws Exception {
    String voted = null;
    // 45 bugs: every third one (3, 6, ..., 45) gets subcategory slow, 15 in all, the other 30
    // crashes; the id of Issue 9 is kept for the vote.
    for (int i = 1; i <= 45; i++) {
      String id = create("bug", "Issue " + i, i % 3 == 0 ? "slow" : "crashes").getFeedbackId();
      voted = i == 9 ? id : voted;
    }
    // One up-vote puts Issue 9 first under Most Common Issues, ahead of the items with no votes.
    send(ApiEndpoints.voteUrl, new JSONObject().put("feedback_id", voted).put("vote", 1));
    NewFeedbackIssueListActivity list = start(NewFeedbackIssueListActivity.class, "feedbackCategory", "bug");
    // The spinner becoming visible is taken as the sign that the first load has finished.
    await(() -> list.filterSpinner.getVisibility() == View.VISIBLE);
    List<String> rows = rows(list.issueAdapter);
    // Newest first under Latest Issues, then the voted Issue 9 heading Most Common Issues.
    assertEquals(List.of("Latest Issues", "Issue 45", "Issue 44", "Most Common Issues", "Issue 9", "Issue 1"), rows.subList(0, 6));
    // Rows 24 to 27 end the first page of 20: the count, a next-page row, the new-issue row and an
    // empty row. With 45 items the second page reads 21-40 and offers the remaining 5 as the final
    // page.
    assertEquals(List.of("Viewing 1-20 of 45 issues.", "Show Next 20 Issues", "Report a New Issue", ""), rows.subList(24, 28));
    click(list.issueAdapter, "Show Next 20 Issues");
    assertEquals(List.of("Viewing 21-40 of 45 issues.", "Show Previous 20 Issues", "Show Final 5 Issues"),
        rows(list.issueAdapter).subList(21, 24));
    click(list.issueAdapter, "Show Previous 20 Issues");

    Spinner spinner = list.filterSpinner;
    // Calls the selection listener directly for position 2, which the assertions below show keeps
    // only the 15 slow items.
    spinner.getOnItemSelectedListener().onItemSelected(spinner, spinner.getAdapter().getView(2, null, spinner), 2, 2);
    await(() -> rows(list.issueAdapter).contains("Viewing 1-15 of 15 issues."));
    rows = rows(list.issueAdapter);
    // Within the filter the latest are 45 and 42, and Issue 9 still leads the most common,
    // followed by Issue 3.
    assertEquals(List.of("Latest Issues", "Issue 45", "Issue 42", "Most Common Issues", "Issue 9", "Issue 3"), rows.subList(0, 6));

    ListView listView = (ListView) list.findViewById(41);
    int position = rows.indexOf("Issue 9");
    // Clicks the row for Issue 9 through the list view's item-click path, with position and id
    // both the row index.
    listView.performItemClick(list.issueAdapter.getView(position, null, listView), position, position);
    Intent details = shadowOf(list).getNextStartedActivity();
    // The details screen gets the clicked item plus this user's state for it as JSON: the vote
    // cast above and no flag.
    assertEquals(voted, ((FeedbackItem) details.getParcelableExtra("feedbackitem")).getFeedbackId());
    assertEquals("{\"votedUp\":1,\"itemFlagged\":0}", details.getStringExtra("userInfo"));
  }

  @Test
  public void questionListSearchKeepsTheMatchingQuestions() throws Exception {
    // Three questions, two of which contain "widget".
    create("question", "How do I free memory?", null);
    create("question", "Which widget shows RAM?", null);
    create("question", "Can the widget be resized?", null);
    NewFeedbackQuestionListActivity list = start(NewFeedbackQuestionListActivity.class, "feedbackCategory", "question");
    await(() -> list.searchField.getVisibility() == View.VISIBLE);
    // Latest lists the two newest; the FAQ section lists all three in the order created, so two
    // titles appear twice while the footer counts 3 questions.
    assertEquals(List.of("Latest Questions", "Can the widget be resized?", "Which widget shows RAM?", "Frequently Asked Questions",
        "How do I free memory?", "Which widget shows RAM?", "Can the widget be resized?", "Viewing 1-3 of 3 questions.",
        "Ask a New Question", ""), rows(list.adapter));
    // Typing into the search field filters the list; the footer drops to 1-2 of 2 once only the
    // widget questions remain.
    list.searchField.setText("widget");
    await(() -> rows(list.adapter).contains("Viewing 1-2 of 2 questions."));
    assertFalse(rows(list.adapter).contains("How do I free memory?"));
  }

  @Test
  public void itemDetailsShowsTheThreadVotesFlagsCommentsAndReturnsTheChanges() throws Exception {
    FeedbackItem item = create("idea", "Dark theme", null);
    // Empty userInfo JSON: the user has neither voted on nor flagged this item yet.
    NewFeedbackItemDetailsActivity details = Robolectric.buildActivity(NewFeedbackItemDetailsActivity.class,
        new Intent().putExtra("feedbackitem", item).putExtra("userInfo", "{}")).setup().get();
    idle();
    WebView webView = webView(details);
    // The thread is rendered into the WebView through loadDataWithBaseURL, with the title as
    // heading.
    assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("<h1>Dark theme</h1>"));
    NewFeedbackItemDetailsJavascriptInterface page =
        (NewFeedbackItemDetailsJavascriptInterface) shadowOf(webView).getJavascriptInterface("feedbackInterface");
    // Calls the page's JavaScript bridge methods directly, as the page script would: vote, flag,
    // open the reply form, then post a comment.
    page.toggleVote("{\"toggle\":true}");
    page.flagItem();
    page.goToReplyPage();
    page.sendComment("Please add it");
    // Lets posted work run before the re-rendered thread is read.
    idle();
    String thread = shadowOf(webView).getLastLoadDataWithBaseURL().data;
    assertTrue(thread.contains("1 votes") && thread.contains("<li>Please add it</li>"));

    FeedbackWebViewClient client = (FeedbackWebViewClient) shadowOf(webView).getWebViewClient();
    // The first link in the thread stays in the WebView; the second is intercepted and opens the
    // notification screen.
    assertFalse(client.shouldOverrideUrlLoading(webView, links(thread).get(0)));
    assertTrue(client.shouldOverrideUrlLoading(webView, links(thread).get(1)));
    assertEquals(NotificationActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());

    // Back ends the screen and returns the changes it collected as a JSON string under
    // userChanges.
    details.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    idle();
    assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
    JSONObject changes = new JSONObject(shadowOf(details).getResultIntent().getStringExtra("userChanges"));
    assertEquals(1, changes.getInt("votedUp"));
    assertTrue(changes.getBoolean("toggleSwitchHasChanged") && changes.getBoolean("userPressedFlag"));
    assertEquals("Please add it", changes.getJSONArray("userComments").getJSONObject(0).getString("comment"));
    // The returned item carries the vote count after the toggle.
    assertEquals(1, changes.getJSONObject("feedback").getInt("votes"));

    // Turned while the thread is still loading: the state is saved at once, the load is dropped.
    List<Runnable> loads = new ArrayList<>();
    // Queues AsyncTasks instead of running them, so the thread load is still pending when state is
    // saved.
    ShadowPausedAsyncTask.overrideExecutor(loads::add);
    ActivityController<NewFeedbackItemDetailsActivity> turned = Robolectric.buildActivity(NewFeedbackItemDetailsActivity.class,
        new Intent().putExtra("feedbackitem", item).putExtra("userInfo", "{}")).setup();
    // After one second, runs the queued loads on another thread, as a reply arriving only after
    // the save.
    Thread network = new Thread(() -> {
      try {
        Thread.sleep(1000);
      } catch (InterruptedException e) {
      }
      loads.forEach(Runnable::run);
    });
    network.start();
    long start = System.nanoTime();
    turned.saveInstanceState(new Bundle());
    // Saving must return within half a second, so it cannot be waiting for the load held back for
    // a full second.
    assertTrue(System.nanoTime() - start < 500_000_000L);
    // Joined so the late load has finished before the next test starts.
    network.join();
  }

  @Test
  public void newQuestionGoesToTheServerAndJoinsTheList() throws Exception {
    NewFeedbackQuestionListActivity list = start(NewFeedbackQuestionListActivity.class, "feedbackCategory", "question");
    await(() -> list.searchField.getVisibility() == View.VISIBLE);
    click(list.adapter, "Ask a New Question");
    // The Ask a New Question row starts the create screen; the same intent builds it and later
    // carries its result back.
    Intent ask = shadowOf(list).getNextStartedActivity();
    NewFeedbackCreateActivity create = Robolectric.buildActivity(NewFeedbackCreateActivity.class, ask).setup().get();
    String form = shadowOf(webView(create)).getLastLoadedUrl();
    // The question form URL carries no app id, unlike the issue form in the next test.
    assertEquals(base + "/mobile/question_add/?platform=android", form);
    // The served form submits through the bridge named feedbackCreateInterface, the object fetched
    // below.
    assertTrue(get(form).contains("feedbackCreateInterface.sendFeedback(JSON.stringify(f))"));
    NewFeedbackCreateJavascriptInterface page =
        (NewFeedbackCreateJavascriptInterface) shadowOf(webView(create)).getJavascriptInterface("feedbackCreateInterface");
    // popupAlert, as the form calls it for a missing title, shows the title-required message.
    page.popupAlert();
    assertEquals("A title is required to send feedback.", alert());
    // With tasks inline the send completes at once and the screen finishes on idle.
    page.sendFeedback("{\"feedback\":\"Can it clean on a schedule?\",\"description\":\"Every night\"}");
    idle();
    assertTrue(create.isFinishing());
    // Hands the create screen's result back to the list as Android would, after which the list
    // reloads with the new question first.
    shadowOf(list).receiveResult(ask, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
    await(() -> rows(list.adapter).contains("Viewing 1-1 of 1 question."));
    assertEquals("Can it clean on a schedule?", rows(list.adapter).get(1));
    // Finishing the child screen leaves the list open.
    assertFalse(list.isFinishing());
  }

  @Test
  public void createOffersBackToAppWhenTheNetworkFailsAndReportsOtherErrors() throws Exception {
    NewFeedbackCreateActivity create = start(NewFeedbackCreateActivity.class, "category", "bug");
    // The bug category maps to the issue form, whose URL includes the app id.
    assertEquals(base + "/mobile/issue_add/" + appId + "?platform=android", shadowOf(webView(create)).getLastLoadedUrl());
    WebViewClient client = shadowOf(webView(create)).getWebViewClient();
    // Links under the forum's base URL stay in the WebView; any other URL opens outside through a
    // VIEW intent.
    assertFalse(client.shouldOverrideUrlLoading(webView(create), base + "/mobile/idea_add/"));
    assertTrue(client.shouldOverrideUrlLoading(webView(create), "http://example.com/help"));
    assertEquals(Uri.parse("http://example.com/help"), shadowOf(create).getNextStartedActivity().getData());
    // Binding port 0 and closing the socket yields a local port that was just freed, so nothing
    // should be listening on it.
    int closedPort;
    try (ServerSocket socket = new ServerSocket(0)) {
      closedPort = socket.getLocalPort();
    }
    // A send to that port fails at the network level, which must give the connection error and,
    // after the button, a cancelled result with internetFail set.
    new FeedbackSendTask(create, new JSONObject().put("requestUrl", "http://127.0.0.1:" + closedPort + "/")).execute();
    idle();
    assertEquals("Error sending data!  Please check that your device is connected to the Internet and try again later.", alert());
    pressAlertButton();
    assertEquals(Activity.RESULT_CANCELED, shadowOf(create).getResultCode());
    assertTrue(shadowOf(create).getResultIntent().getBooleanExtra("internetFail", false));

    // Any other error gets the generic message, and the exception is also reported to the server
    // under this app id, where its class name appears.
    create.onFeedbackResult(new JSONObject(), new IllegalStateException("Unexpected reply"));
    idle();
    assertEquals("Error sending data!  Please try again later.", alert());
    await(() -> ForumServer.reports(appId).length() == 1);
    assertTrue(ForumServer.reports(appId).toString().contains("java.lang.IllegalStateException"));
  }

  @Test
  public void aRefusedListOrAGoneItemSendsTheUserBackToTheApp() throws Exception {
    // The poll category makes the list's request fail, so it shows the connection alert.
    NewFeedbackQuestionListActivity list = start(NewFeedbackQuestionListActivity.class, "feedbackCategory", "poll");
    idle();
    assertEquals("Request for feedback failed.  Please make sure your device is connected to the Internet, and try again later.", alert());
    pressAlertButton();
    // The alert's button closes the list with RESULT_CANCELED.
    assertTrue(list.isFinishing());
    assertEquals(Activity.RESULT_CANCELED, shadowOf(list).getResultCode());

    // An item whose id the server never issued, so loading its details fails.
    FeedbackItem gone = FeedbackItem.fromJson(new JSONObject("{\"id\":\"gone\",\"title\":\"Gone\"}"));
    NewFeedbackItemDetailsActivity details = Robolectric.buildActivity(NewFeedbackItemDetailsActivity.class,
        new Intent().putExtra("feedbackitem", gone).putExtra("userInfo", "{}")).setup().get();
    idle();
    assertEquals("This feedback item no longer exists.", alert());
    pressAlertButton();
    assertEquals(Activity.RESULT_CANCELED, shadowOf(details).getResultCode());
    // A missing item is reported back like a network failure, with internetFail set.
    assertTrue(shadowOf(details).getResultIntent().getBooleanExtra("internetFail", false));
  }
}
